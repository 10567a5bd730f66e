package cn.uc.paysdk.log;

/**
 * What LogHandlerFactory picks for a record: the console, a file chain, an encoder, or several of
 * them.
 */
public interface LogHandler {
}
