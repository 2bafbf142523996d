/*
 * Lets application code record debug entries, through the one shared instance from getDebugger,
 * into the per-thread procedure that DebugMonitorCenter keeps. Static helpers forward a log-level
 * setting and start a procedure for sessions carrying the debug-monitor attribute.
 */
package com.belmeto.utility.debug.monitor;

import com.belmeto.utility.debug.DebugModeUtils;
import com.belmeto.utility.debug.DebugMonitorCenter;
import com.belmeto.utility.debug.exception.DebugTypeError;
import com.belmeto.utility.debug.log.ILogLevel;
import com.belmeto.utility.debug.log.LogContent;

import javax.servlet.http.HttpServletRequest;

/**
 * Title: Debugger<br>
 * 
 */
public class Debugger {
    private static Debugger debugger = new Debugger();

    public static Debugger getDebugger() {
        return debugger;
    }

    public static void setLogLevel(ILogLevel level) {
        DebugMonitorCenter.setLogLevel(level);
    }

    public static void newProcedure(HttpServletRequest request) {
        // getSession() creates a session when none exists; a procedure starts only if
        // DEBUG_MONITOR is set on it.
        if (request.getSession().getAttribute(DebugModeUtils.DEBUG_MONITOR) != null) {
            System.out.println("Debugger adding newProcedure");
            DebugMonitorCenter.newProcedure();
        }
    }

    public synchronized void log(Object currentObj, Object content, Integer level) {
        try {
            // Nothing is recorded unless the current thread already has a procedure; rejected
            // content, a null argument and other exceptions are printed, not thrown to the caller.
            if (DebugMonitorCenter.getProcedure(DebugModeUtils.currentThreadId()) != null) {
                if (!DebugMonitorCenter.isAgreement(content)) {
                    throw new DebugTypeError("Debug content type error <" + content.getClass().getName() + ">");
                }
                System.out.println("Debugger adding log....[" + currentObj.getClass().getName() + ","+String.valueOf(content)+"]");
                // The source is identified by its hash code in hex, e.g. a hashCode of 255 is
                // stored as "ff".
                DebugMonitorCenter.getProcedure(DebugModeUtils.currentThreadId()).addLog(
                        new LogContent(Integer.toHexString(currentObj.hashCode()), currentObj.getClass(), content, level));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
