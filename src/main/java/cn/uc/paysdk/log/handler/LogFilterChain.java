package cn.uc.paysdk.log.handler;

/**
 * The filters a record passes on its way into a log file: a source, a writer, an ending filter.
 */
public interface LogFilterChain {
}
