/*
 * Runs registered test-case classes one after another and reports each step to the log and to
 * listener lists. setupTestManager must succeed before testStart, or nothing runs. testStart fires
 * the manager-start listeners and launches the first case. Each case then calls testSuccess or
 * testFailed on itself, and that call launches the next case from inside the callback. After the
 * last case, the manager-stop listeners fire. The whole sequence is driven through one shared
 * instance from instance().
 */
package com.cynonex.EvFramework.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EvTestManager
{

	private static final String TEST_LOG_TAG = "UnitTest";

	private static final String LOG_TAG = EvTestManager.class.getSimpleName();
	/**
	 * Created lazily on the first instance() call. EvTestCase callbacks always report to this
	 * instance.
	 */
	private static EvTestManager _instance = null;

	private boolean _hasTestEntry = false;
	private List<Class<EvTestCase>> _testCases = new ArrayList<Class<EvTestCase>>();
	/**
	 * Holds -1 before a run. Once a run starts, it holds the index of the next class to launch. It
	 * is never set back to -1, so after one run, later testStart and add calls are refused.
	 */
	private int _runningIndex = -1;

	private List<OnTestManagerStartListener> _onTestManagerStartListeners = new ArrayList<EvTestManager.OnTestManagerStartListener>();
	private List<OnTestManagerStopListener> _onTestManagerStopListeners = new ArrayList<EvTestManager.OnTestManagerStopListener>();
	private List<OnTestCaseStartListener> _onTestCaseStartListeners = new ArrayList<EvTestManager.OnTestCaseStartListener>();
	private List<OnTestCaseStopListener> _onTestCaseStopListeners = new ArrayList<EvTestManager.OnTestCaseStopListener>();
	private List<OnTestCaseProgressListener> _onTestCaseProgressListeners = new ArrayList<EvTestManager.OnTestCaseProgressListener>();
	private List<OnTestCaseFailedListener> _onTestCaseFailedListeners = new ArrayList<EvTestManager.OnTestCaseFailedListener>();

	// singleton pattern
	public static EvTestManager instance()
	{
		if (_instance == null)
		{
			_instance = new EvTestManager();
		}

		return _instance;
	}

	protected EvTestManager()
	{
	}

	/**
	 * The cast is not checked here. A class that is not an EvTestCase is only caught when it is
	 * instantiated.
	 */
	public void addTestCase(Class<?> testCase)
	{
		if (_runningIndex >= 0)
		{
			EvLog.a(LOG_TAG, "test case already running");
			return;
		}

		if (testCase != null)
		{
			_testCases.add((Class<EvTestCase>) testCase);
		}
	}

	public void addTestCases(Collection<Class<?>> testCases)
	{
		if (_runningIndex >= 0)
		{
			EvLog.a(LOG_TAG, "test case already running");
			return;
		}

		for (Class<?> testCase : testCases)
		{
			_testCases.add((Class<EvTestCase>) testCase);
		}
	}

	/**
	 * Tests can run only if com.cynonex.EvTestEntry exists and can be created with its no-argument
	 * constructor. Any failure is swallowed and leaves testing off.
	 */
	public void setupTestManager()
	{
		Class<?> testEntryClass;

		try
		{
			testEntryClass = Class.forName("com.cynonex.EvTestEntry");

			if (testEntryClass != null)
			{
				if (testEntryClass.newInstance() != null)
				{
					_hasTestEntry = true;
				}
			}
		}
		catch (Exception e) // can not find EvTestEntry class
		{
		}
	}

	public void addOnTestManagerStartListener( OnTestManagerStartListener l )
	{
		if (l != null)
		{
			_onTestManagerStartListeners.add(l);
		}
	}

	public void addOnTestManagerStopListener( OnTestManagerStopListener l )
	{
		if (l != null)
		{
			_onTestManagerStopListeners.add(l);
		}
	}

	public void addOnTestCaseStartListener( OnTestCaseStartListener l )
	{
		if (l != null)
		{
			_onTestCaseStartListeners.add(l);
		}
	}

	public void addOnTestCaseStopListener( OnTestCaseStopListener l )
	{
		if (l != null)
		{
			_onTestCaseStopListeners.add(l);
		}
	}

	public void addOnTestCaseProgressListener( OnTestCaseProgressListener l )
	{
		if (l != null)
		{
			_onTestCaseProgressListeners.add(l);
		}
	}

	public void addOnTestCaseFailedListener( OnTestCaseFailedListener l )
	{
		if (l != null)
		{
			_onTestCaseFailedListeners.add(l);
		}
	}

	/**
	 * Silently does nothing unless setupTestManager found the entry class.
	 */
	public void testStart()
	{
		if (_hasTestEntry == false)
		{
			return;
		}

		if (_runningIndex >= 0)
		{
			EvLog.a(LOG_TAG, "already started");
			return;
		}

		_runningIndex = 0;
		_startTest();
		_startNextTestCase();
	}

	private void _testCaseNotifyProgress(EvTestCase testCase, String str)
	{
		EvLog.aTrim(TEST_LOG_TAG, String.format("[Test %s progress] %s", testCase.testCaseGetInfo(), str) );

		for( int i = 0; i < _onTestCaseProgressListeners.size(); i++ )
		{
			_onTestCaseProgressListeners.get( i ).onTestCaseProgress( testCase, str );
		}
	}

	/**
	 * Failure notifies the failed listeners but not the stop listeners.
	 */
	private void _testCaseNotifyFailed(EvTestCase testCase, String str)
	{
		EvLog.aTrim(TEST_LOG_TAG, String.format("[Test %s   failed] %s", testCase.testCaseGetInfo(), str) );

		for( int i = 0; i < _onTestCaseFailedListeners.size(); i++ )
		{
			_onTestCaseFailedListeners.get( i ).onTestCaseFailed( testCase, str );
		}

		// With assertIfFail left at its default of true, the process ends here. assert throws only
		// when assertions are enabled, and otherwise System.exit(0) runs, so later cases never
		// start. A case must set the flag to false for the run to continue past a failure.
		if (testCase.assertIfFail)
		{
			assert( false );
			System.exit(0);
		}

		_startNextTestCase();
	}

	/**
	 * Success is the only path that notifies the stop listeners.
	 */
	private void _testCaseNotifySuccess(EvTestCase testCase)
	{
		EvLog.aTrim(TEST_LOG_TAG, String.format("[Test %s  success]", testCase.testCaseGetInfo()) );

		for( int i = 0; i < _onTestCaseStopListeners.size(); i++ )
		{
			_onTestCaseStopListeners.get( i ).onTestCaseStop( testCase );
		}

		_startNextTestCase();
	}

	private void _startTest()
	{
		EvLog.aTrim(TEST_LOG_TAG, "============================================================");
		EvLog.aTrim(TEST_LOG_TAG, "[Test] test manager start");

		for( int i = 0; i < _onTestManagerStartListeners.size(); i++ )
		{
			_onTestManagerStartListeners.get( i ).onTestManagerStart();
		}
	}

	private void _stopTest()
	{
		for( int i = 0; i < _onTestManagerStopListeners.size(); i++ )
		{
			_onTestManagerStopListeners.get( i ).onTestManagerStop();
		}

		EvLog.aTrim(TEST_LOG_TAG, "[Test] test manager stop");
		EvLog.aTrim(TEST_LOG_TAG, "============================================================");
	}

	/**
	 * Reached from testStart and from each case's success or failure callback. When a case calls
	 * back synchronously from testEntry, each later case starts deeper in the same call stack.
	 */
	private void _startNextTestCase()
	{
		if (_runningIndex >= _testCases.size())
		{
			_stopTest();
		}
		else
		{
			EvTestCase testCase = null;
			Class<EvTestCase> testCaseClass = _testCases.get(_runningIndex);
			// Advancing before instantiation means a failing class is not retried.
			_runningIndex++;

			try
			{
				// Needs an accessible no-argument constructor. A class that is not an EvTestCase
				// fails the implicit cast here with ClassCastException, which is caught like any
				// other creation error.
				testCase = testCaseClass.newInstance(); // may throw exception
			}
			catch (Exception e)
			{
				testCase = null;
			}

			if (testCase != null)
			{
				EvLog.aTrim(TEST_LOG_TAG, String.format("[Test %s    start]", testCase.testCaseGetInfo() ));
				for (int i = 0; i < _onTestCaseStartListeners.size(); i++)
				{
					_onTestCaseStartListeners.get(i).onTestCaseStart(testCase);
				}
				// The case must eventually call testSuccess or testFailed, or the run stops here
				// and no later case or stop event happens.
				testCase.testEntry();
			}
			else
			{
				EvLog.aTrim(TEST_LOG_TAG, String.format("[Test] invalid test case: %s", testCaseClass.toString() ));
				// Skips to the next class, so a list made only of invalid classes goes straight to
				// the manager-stop event.
				_startNextTestCase();
			}
		}
	}

	public interface OnTestManagerStartListener
	{
		void onTestManagerStart();
	}

	public interface OnTestManagerStopListener
	{
		void onTestManagerStop();
	}

	public interface OnTestCaseStartListener
	{
		void onTestCaseStart( EvTestCase testCase );
	}

	public interface OnTestCaseStopListener
	{
		void onTestCaseStop( EvTestCase testCase );
	}

	public interface OnTestCaseProgressListener
	{
		void onTestCaseProgress( EvTestCase testCase, String str);
	}

	public interface OnTestCaseFailedListener
	{
		void onTestCaseFailed( EvTestCase testCase, String str);
	}

	/**
	 * Base class for test cases. The manager creates a fresh instance for each run of the case and
	 * calls testEntry. The final report methods forward to the singleton.
	 */
	public static abstract class EvTestCase
	{
		public boolean assertIfFail = true;

		public abstract void testEntry();

		public final void testProgress(String str)
		{
			EvTestManager.instance()._testCaseNotifyProgress( this, str );
		}

		public final void testFailed(String str)
		{
			EvTestManager.instance()._testCaseNotifyFailed( this, str );
		}

		public final void testSuccess()
		{
			EvTestManager.instance()._testCaseNotifySuccess( this );
		}

		/**
		 * Used as the label in every log line for this case. Override it to distinguish instances
		 * or to add detail.
		 */
		public String testCaseGetInfo()
		{
			return getClass().getSimpleName();
		}

	}
}
