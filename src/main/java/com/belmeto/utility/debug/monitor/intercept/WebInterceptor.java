/*
 * A servlet filter that, for requests DebugMonitorChecker accepts in sessions holding a
 * DebugMonitor, prepares DebugMonitorCenter's per-thread procedure storage, runs the chain, then
 * files the thread's collected procedures under the servlet path in that monitor. Any other
 * request passes straight through.
 */
package com.belmeto.utility.debug.monitor.intercept;

import com.belmeto.utility.debug.DebugModeUtils;
import com.belmeto.utility.debug.DebugMonitorCenter;
import com.belmeto.utility.debug.monitor.DebugMonitor;
import com.belmeto.utility.debug.monitor.DebugProcedure;
import com.belmeto.utility.debug.monitor.check.DebugMonitorChecker;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Title: Web拦截器<br>
 * 
 */
public class WebInterceptor implements Filter {

	public WebInterceptor() {
	}

	public void destroy() {
	}

	public void init(FilterConfig fConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest)request;
		// getSession() creates a session when none exists, so every request gets one.
		Object oMonitor = req.getSession().getAttribute(DebugModeUtils.DEBUG_MONITOR);
		DebugMonitorChecker checker = DebugMonitorChecker.check(req);

		if (checker.isMonitor() && oMonitor != null) {
			DebugMonitor monitor = (DebugMonitor)oMonitor;
			DebugProcedure procedure = new DebugProcedure();
			procedure.setUrl(req.getServletPath());

			// A container is opened for every monitored request; a first procedure only when the
			// matching condition did not say N.
			DebugMonitorCenter.newProcedureContainer();
			if (checker.isNewProcedure()) {
				DebugMonitorCenter.newProcedure();
			}
			chain.doFilter(request, response);

			// Read back by the current thread's id, so it depends on the chain having run on this
			// thread; an exception from the chain skips this and the record.
			procedure.setLogProcedures(DebugMonitorCenter.getProcedures(Thread.currentThread().getId()));
			monitor.addDebugProcedure(procedure);
		} else {
			chain.doFilter(request, response);
		}
	}
}
