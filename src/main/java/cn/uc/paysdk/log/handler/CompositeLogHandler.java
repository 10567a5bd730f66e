/*
 * Groups several handlers for one record. The list is kept as given, not copied, so later changes
 * to it show here.
 */
package cn.uc.paysdk.log.handler;

import cn.uc.paysdk.log.LogHandler;

import java.util.List;

/**
 * Several handlers for one record, in order.
 */
public class CompositeLogHandler implements LogHandler {
	final List<LogHandler> handlers;

	public CompositeLogHandler(List<LogHandler> handlers) {
		this.handlers = handlers;
	}
}
