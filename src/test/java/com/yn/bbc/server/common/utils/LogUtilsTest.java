/*
 * Checks that LogUtils writes to a log4j logger named after the calling class, at the level of the
 * method called. It does this by capturing the events that reach the root logger.
 */
package com.yn.bbc.server.common.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * LogUtils以调用方类名、所调级别记录消息与异常
 */
public class LogUtilsTest {

    @Test
    public void logsUnderCallerClassAtCalledLevel() {
        final List<LoggingEvent> events = new ArrayList<>();
        // Collecting appender: it stores each event in the list and needs no layout because it
        // never formats messages.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                events.add(event);
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // Attached to the root logger so it also receives events from the logger named after this
        // class, which passes them up to the root.
        Logger.getRootLogger().addAppender(appender);
        Exception e = new IllegalStateException("boom");
        try {
            LogUtils.info("hello");
            LogUtils.error("failed", e);
        } finally {
            // Removed in finally so that a failing call does not leave the appender capturing
            // events in later tests.
            Logger.getRootLogger().removeAppender(appender);
        }

        assertEquals(2, events.size());
        assertEquals(LogUtilsTest.class.getName(), events.get(0).getLoggerName());
        assertEquals(Level.INFO, events.get(0).getLevel());
        assertEquals("hello", events.get(0).getMessage());
        assertNull(events.get(0).getThrowableInformation());
        assertEquals(LogUtilsTest.class.getName(), events.get(1).getLoggerName());
        assertEquals(Level.ERROR, events.get(1).getLevel());
        assertEquals("failed", events.get(1).getMessage());
        assertSame(e, events.get(1).getThrowableInformation().getThrowable());
    }

}
