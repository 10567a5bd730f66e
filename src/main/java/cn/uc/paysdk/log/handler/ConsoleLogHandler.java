package cn.uc.paysdk.log.handler;

import cn.uc.paysdk.log.LogHandler;

/**
 * The console: every record gets it, first.
 */
public class ConsoleLogHandler implements LogHandler {
}
