package cn.uc.paysdk.log.handler;

/**
 * The ending filter of a chain: the limit of its log file.
 */
public interface LogFormatter {
}
