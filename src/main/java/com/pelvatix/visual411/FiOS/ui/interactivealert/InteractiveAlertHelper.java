/*
 * Decides which of three prompts (update, rate, tell a friend) are due and shows them one at a
 * time as dialog fragments. verifyAlerts first passes a shared 20-minute gate, then queues RateApp
 * and TellAFriend into a static buffer when their search count and period allow. UpdateApp is
 * queued only after an asynchronous version lookup finishes. openNextDialog removes the
 * lowest-ordinal queued type and shows it, and each dialog's listener calls back into
 * openNextDialog to continue. Because the buffer is static, queued requests outlive a single
 * helper instance and can be added through requestAlert without one.
 */
package com.pelvatix.visual411.FiOS.ui.interactivealert;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.android.framework.util.MathUtils;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.data.common.Version;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.rest.GetAppVersionTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class InteractiveAlertHelper
{
    private static final String TAG = InteractiveAlertHelper.class.getSimpleName();

    /**
     * Least common multiple of the two search thresholds; with the current values 15 and 10 this
     * is 30.
     */
    public static final int COMMON_LIMIT = MathUtils.lcm(AlertType.RateApp.getAcceptSearchCount(), AlertType.TellAFriend.getAcceptSearchCount());
    private static final long OVERALL_PERIOD = 1200000L; // 20 minute
    private static final int LOADER_GETAPPVERSION = 2000;

    private static final int MSG_OPEN_NEXT_DIALOG = 1;

    /**
     * Pending alert types shared by every instance; requestAlert keeps each type in it at most
     * once.
     */
    private static ArrayList<AlertType> mAlertRequestBuffer = new ArrayList<AlertType>();
    private Dialog mProgressDialog;
    /**
     * Posting through this handler moves the dialog opening out of the loader callback into a
     * later turn of the message loop of the thread that created the helper.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_OPEN_NEXT_DIALOG)
            {
                openNextDialog();
            }
        }
    };
    private FragmentActivity mActivity;

    // Order of dialog type
    public enum AlertType
    {
        /**
         * Declaration order sets display priority through the ordinal; the first value is the
         * search count a user must exceed, the second the minimum gap in milliseconds since that
         * alert was last recorded.
         */
        UpdateApp(0, 60 * 60 * 1000L), // 60 minute
        RateApp(15, 240 * 60 * 1000L), // 240 minute
        TellAFriend(10, 1200000L); // 20 minute


        private AlertType(int acceptSearchCount, long period)
        {
            this.acceptSearchCount = acceptSearchCount;
            this.period = period;
        }

        private int acceptSearchCount;
        private long period;


        public int getAcceptSearchCount()
        {
            return acceptSearchCount;
        }

        public long getPeriod()
        {
            return period;
        }
    }

    public InteractiveAlertHelper(FragmentActivity activity)
    {
        mActivity = activity;
    }

    public void verifyAlerts()
    {
        // Nothing is queued while the shared gate is closed, so a call within 20 minutes of the
        // last shown or answered dialog does nothing.
        if (verifyPeriodCheck())
        {
            AppSettings appSettings = new AppSettings(mActivity);
            Date currentDate = new Date();

            // Check Update message
            // Verify currentDate with getLastRequestUpdateApp, if difference more than
            // period, let verify update version.
            if (appSettings.checkUpdateApp())
            {
                Date lastRequestDate = appSettings.getLastRequestUpdateApp();
                // With no stored request or more than an hour since it, the version is looked up;
                // the buffer check keeps a second lookup from starting while UpdateApp is already
                // waiting.
                if (lastRequestDate == null
                        || currentDate.getTime() - lastRequestDate.getTime() > AlertType.UpdateApp.getPeriod())
                {
                    if (!mAlertRequestBuffer.contains(AlertType.UpdateApp))
                    {
                        // Any earlier loading indicator is closed first so that only one is
                        // referenced at a time.
                        dismissProgressDialog();

                        mProgressDialog = AlertCreator.createLoadingIndicator(mActivity.getString(R.string.loading), false,
                                mActivity, null);
                        mProgressDialog.show();

                        // restartLoader discards a previous loader with the same id, so each check
                        // fetches a fresh version.
                        mActivity.getSupportLoaderManager().restartLoader(LOADER_GETAPPVERSION, null,
                                new LoaderManager.LoaderCallbacks<Version>()
                                {
                                    @Override
                                    public Loader<Version> onCreateLoader(int arg0, Bundle arg1)
                                    {
                                        Loader<Version> loader = new GetAppVersionTask(mActivity);
                                        loader.forceLoad();
                                        return loader;
                                    }

                                    @Override
                                    public void onLoadFinished(Loader<Version> arg0, Version latest)
                                    {
                                        String currentVersion = SystemUtils.getVersionName(mActivity);
                                        Version current = new Version(currentVersion);
                                        dismissProgressDialog();

                                        // A newer remote version queues the update prompt and asks
                                        // for the next dialog; otherwise the check time is stored,
                                        // so the lookup waits another full period.
                                        if (current.compare(latest) < 0)
                                        {
                                            requestAlert(AlertType.UpdateApp);
                                            mHandler.sendEmptyMessage(MSG_OPEN_NEXT_DIALOG);
                                        }
                                        else
                                        {
                                            AppSettings appSettings = new AppSettings(mActivity);
                                            appSettings.setLastRequestUpdateApp(new Date());
                                        }
                                    }

                                    @Override
                                    public void onLoaderReset(Loader<Version> arg0)
                                    {
                                    }
                                });
                    }
                }
            }

            // Check Rate app message
            if (appSettings.checkRateApp())
            {
                Date lastRequestDate = appSettings.getLastRequestRateApp();
                // The count must be strictly greater, so RateApp needs at least 16 searches and
                // TellAFriend at least 11. These two checks only queue; showing them needs a later
                // openNextDialog call.
                if (appSettings.getSearchCount() > AlertType.RateApp.getAcceptSearchCount()
                        && (lastRequestDate == null
                        || currentDate.getTime() - lastRequestDate.getTime() > AlertType.RateApp.getPeriod()))
                {
                    requestAlert(AlertType.RateApp);
                }
            }

            // Check Tell a friend message
            if (appSettings.checkTellAFriend())
            {
                Date lastRequestDate = appSettings.getLastRequestTellAFriend();
                if (appSettings.getSearchCount() > AlertType.TellAFriend.getAcceptSearchCount()
                        && (lastRequestDate == null
                        || currentDate.getTime() - lastRequestDate.getTime() > AlertType.TellAFriend.getPeriod()))
                {
                    requestAlert(AlertType.TellAFriend);
                }
            }
        }
    }

    /**
     * True when no overall time is stored or more than 1200000 ms have passed; for example, 900000
     * ms since the last one returns false.
     */
    public boolean verifyPeriodCheck()
    {
        AppSettings appSettings = new AppSettings(mActivity);
        Date currentDate = new Date();
        Date lastRequestDate = appSettings.getLastRequestOverAll();
        return (lastRequestDate == null || currentDate.getTime() - lastRequestDate.getTime() > OVERALL_PERIOD);
    }

    public static void requestAlert(AlertType type)
    {
        if (!mAlertRequestBuffer.contains(type))
        {
            mAlertRequestBuffer.add(type);
        }
    }

    public void openNextDialog()
    {
        // Every call, including those coming back from a dialog's listener, must pass the same
        // overall gate.
        if (mAlertRequestBuffer.size() != 0 && verifyPeriodCheck())
        {
            // Sorting by ordinal puts UpdateApp before RateApp before TellAFriend; the head is
            // removed before showing so it cannot be shown twice.
            Collections.sort(mAlertRequestBuffer, mComparator);

            AlertType nextType = mAlertRequestBuffer.get(0);
            mAlertRequestBuffer.remove(0);

            InteractiveDialogFragment newFragment = InteractiveDialogFragment.newFragment(nextType);
            newFragment
                    .setInteractiveDialogListener(new InteractiveDialogFragment.InteractiveDialogListener()
                    {
                        @Override
                        public void onOpenNextDialog()
                        {
                            openNextDialog();
                        }
                    });
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();

            // Show the dialog.
            newFragment.show(ft, TAG);
        }
    }

    public static class AlertTypeComparator implements Comparator<AlertType>
    {
        @Override
        public int compare(AlertType lhs, AlertType rhs)
        {
            // Plain ordinal difference; with three constants it cannot overflow.
            return lhs.ordinal() - rhs.ordinal();
        }
    }

    private static AlertTypeComparator mComparator = new AlertTypeComparator();

    private void dismissProgressDialog()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }

        // Clearing the field makes a repeated call a no-op.
        mProgressDialog = null;
    }
}
