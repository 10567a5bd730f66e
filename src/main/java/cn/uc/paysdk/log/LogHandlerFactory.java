/*
 * Builds the handler for one log record. A console handler is always included. When the record's
 * level passes the upload-level table, either a file-writing chain handler (types 1, 2, 4, 5) or a
 * bare encoder (type 3) is added. A single handler is returned as is, and several are wrapped in a
 * CompositeLogHandler.
 */
package cn.uc.paysdk.log;

import cn.uc.paysdk.log.handler.CompositeLogHandler;
import cn.uc.paysdk.log.handler.ConsoleLogHandler;
import cn.uc.paysdk.log.handler.LogChainHandler;
import cn.uc.paysdk.log.handler.LogCountSink;
import cn.uc.paysdk.log.handler.LogEncoder;
import cn.uc.paysdk.log.handler.LogEncoderBase;
import cn.uc.paysdk.log.handler.LogFileWriter;
import cn.uc.paysdk.log.handler.LogFilterChain;
import cn.uc.paysdk.log.handler.LogFlushFilter;
import cn.uc.paysdk.log.handler.LogFormatter;
import cn.uc.paysdk.log.handler.LogRecordSource;
import cn.uc.paysdk.log.handler.LogUploadSink;
import cn.uc.paysdk.log.util.LogLevelNames;

import java.util.ArrayList;
import java.util.List;

public class LogHandlerFactory {

	// 行为日志级别，列为上传级别，1表示需要处理
	private static final int[][] LOG_LEVEL_TABLE = { { 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0 },
			{ 0, 1, 0, 1, 1 },
			{ 0, 1, 0, 1, 1 },
			{ 0, 0, 1, 1, 1 },
			{ 0, 1, 0, 1, 1 },
			{ 0, 1, 0, 1, 1 },
			{ 0, 0, 0, 0, 0 }, };

	/**
	 * The bounds checks keep both indices inside the table before it is read. For example, level 3
	 * with the default upload level 3 reads row 3, column 3, which is 1, so it passes; level 5
	 * with upload level 1 reads 0 and fails.
	 */
	static boolean isValidLevel(int logLevel, int uploadLevel) {
		return logLevel > 0 && logLevel < 8 && uploadLevel >= 0 && uploadLevel <= 4 && LOG_LEVEL_TABLE[logLevel][uploadLevel] == 1;
	}

	public LogHandlerFactory() {
	}

	public LogHandler createHandler(LogContext context, LogRecord record) {
		LogConfig config = context.getConfig();
		List<LogHandler> handlerList = new ArrayList<LogHandler>();

		handlerList.add(new ConsoleLogHandler());

		if (isValidLevel(record.getLevel(), config.getUploadLevel())) {
			// 类型1、2、4、5写入文件，类型3只做编码处理
			if (record.getType() == 2//
					|| record.getType() == 1//
					|| record.getType() == 4//
					|| record.getType() == 5) {

				// The handler name is looked up by record type, not by level.
				String logLevelName = LogLevelNames.getName(record.getType());

				LogFormatter formatter = null;
				if (record.getType() == 2//
						|| record.getType() == 4) {
					// Types 2 and 4 get a count-limited formatter and types 1 and 5 a size-limited
					// one, each taking its limit from LogConfig.
					formatter = new LogCountSink(config.getMaxLogCountOfActionLogFile());
				} else if (record.getType() == 1//
						|| record.getType() == 5) {
					formatter = new LogUploadSink(config.getMaxLogFileSize());
				}

				if (formatter != null) {
					LogFilterChain filterChain = new LogFileWriter()//
							.withSource(new LogRecordSource(record.getData())) // input filter
							.withFormatter(formatter); // ending filter

					LogChainHandler chainHandler = new LogChainHandler();
					chainHandler.setEncoder(LogContext.M9_LOG_ENCODER);
					chainHandler.setFilterChain(filterChain);
					chainHandler.setFlushFilter(new LogFlushFilter(true));
					chainHandler.setName(logLevelName);

					// Besides the chain's own encoder, a separate LogEncoder with the same encoder
					// is attached as the chain's encoder handler.
					LogEncoderBase encoder = new LogEncoder();
					encoder.setEncoder(LogContext.M9_LOG_ENCODER);
					chainHandler.setEncoderHandler(encoder);

					handlerList.add(chainHandler);
				}
			} else if (record.getType() == 3) {
				LogEncoderBase encoder = new LogEncoder();
				encoder.setEncoder(LogContext.M9_LOG_ENCODER);
				handlerList.add(encoder);
			}
		}

		if (handlerList.size() == 0) {
			return null;
		} else if (handlerList.size() == 1) {
			return handlerList.get(0);
		} else {
			return new CompositeLogHandler(handlerList);
		}
	}
}
