/*
 * Checks which handler LogHandlerFactory.createHandler returns for a record of a given level and
 * type, using LogConfig settings read from a real LogContext. An accepted record gets a
 * CompositeLogHandler of the console handler followed by one type-specific handler. A rejected
 * level or an unknown type gets a bare ConsoleLogHandler. The tests reach into package-visible
 * fields (handlers, name, filterChain, source, formatter, encoder) to see how the chain is built.
 */
package cn.uc.paysdk.log.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.uc.paysdk.log.LogConfig;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogHandler;
import cn.uc.paysdk.log.LogHandlerFactory;
import cn.uc.paysdk.log.LogRecord;
import cn.uc.paysdk.log.util.LogLevelNames;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogHandlerFactoryTest {
	private LogContext logContext;
	private LogConfig config;

	@Before
	public void setUp() {
		logContext = new LogContext(RuntimeEnvironment.getApplication());
		config = logContext.getConfig();
	}

	/**
	 * The record's data is "record <type>", so the writer's source can be matched to the record
	 * that was passed in.
	 */
	private LogHandler create(int level, int type) {
		return new LogHandlerFactory().createHandler(logContext, new LogRecord(level, type, "record " + type));
	}

	private List<LogHandler> consoleAndOneMore(int level, int type) {
		// The cast itself is part of the check: a console-only result would throw
		// ClassCastException here.
		List<LogHandler> handlers = ((CompositeLogHandler) create(level, type)).handlers;
		assertEquals(2, handlers.size());
		assertTrue(handlers.get(0) instanceof ConsoleLogHandler);
		return handlers;
	}

	// At the default upload level (3) a level-4 record gets the console, then a chain named
	// after its type (1, 5: size-limited; 2, 4: count-limited), or for type 3 the encoder alone.
	@Test
	public void createHandlerPicksTheHandlersOfTheType() {
		// Values other than the defaults (2048 and 0) show that the sinks take their limits from
		// the config.
		config.setMaxLogFileSize(4096);
		config.setMaxLogCountOfActionLogFile(50);
		for (int type : new int[] { 1, 5, 2, 4 }) {
			LogChainHandler chain = (LogChainHandler) consoleAndOneMore(4, type).get(1);
			assertEquals(LogLevelNames.getName(type), chain.name);
			LogFileWriter writer = (LogFileWriter) chain.filterChain;
			assertEquals("record " + type, writer.source.data);
			if (type == 1 || type == 5) {
				// Types 1 and 5 get a size-limited sink built from max log file size; types 2 and
				// 4 get a count-limited sink built from the action-log count.
				assertEquals(4096, ((LogUploadSink) writer.formatter).maxSize);
			} else {
				assertEquals(50, ((LogCountSink) writer.formatter).maxCount);
			}
			assertEquals(LogContext.M9_LOG_ENCODER, chain.encoderHandler.encoder);
		}
		LogEncoder encoder = (LogEncoder) consoleAndOneMore(4, 3).get(1);
		assertEquals(LogContext.M9_LOG_ENCODER, encoder.encoder);
	}

	// A level that the table rejects (row 2, or past the table) and a type with no handler get the
	// console handler alone.
	@Test
	public void rejectedLevelOrUnknownTypeGetsTheConsoleAlone() {
		// Level 2 is rejected at every upload level, level 9 is past the table, and type 6 has no
		// handler even at an accepted level.
		assertTrue(create(2, 1) instanceof ConsoleLogHandler);
		assertTrue(create(9, 1) instanceof ConsoleLogHandler);
		assertTrue(create(4, 6) instanceof ConsoleLogHandler);
	}

	// The upload level picks the table's column: at 2 level 5 is handled and level 4 is not; a
	// level past the columns handles nothing.
	@Test
	public void uploadLevelPicksTheTableColumn() {
		// At upload level 2, level 5 still builds the composite handler but level 4 falls back to
		// the console.
		config.setUploadLevel(2);
		assertTrue(create(5, 1) instanceof CompositeLogHandler);
		assertTrue(create(4, 1) instanceof ConsoleLogHandler);
		// Level 5 is past the table's columns, so even level 5 records get only the console.
		config.setUploadLevel(5);
		assertTrue(create(5, 1) instanceof ConsoleLogHandler);
	}
}
