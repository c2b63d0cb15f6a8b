/*
 * Shows one prompt for a queued alert type as a dialog and records the user's answer in
 * AppSettings. The type travels in the fragment arguments. The button handlers decide whether the
 * prompt is switched off for good, whether the store or share screen opens, and whether the
 * helper's next queued dialog is requested. Showing the dialog and each button stamp the overall
 * and per-type request times, which the helper reads to space out later prompts.
 */
package com.pelvatix.visual411.FiOS.ui.interactivealert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.ui.activity.ShareActivity;

import java.util.Date;

public class InteractiveDialogFragment extends DialogFragment
{
    private static final String EXTRA_ALERT_TYPE = "alertType";
    private InteractiveAlertHelper.AlertType mAlertType;
    private InteractiveDialogListener mInteractiveDialogListener;

    /**
     * Storing the type in the arguments bundle rather than a field lets it be read back when the
     * system recreates the fragment; the listener is not stored there and stays null after
     * recreation.
     */
    public static InteractiveDialogFragment newFragment(InteractiveAlertHelper.AlertType alertType)
    {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ALERT_TYPE, alertType);
        InteractiveDialogFragment fragment = new InteractiveDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        mAlertType = (InteractiveAlertHelper.AlertType) getArguments().getSerializable(EXTRA_ALERT_TYPE);

        // These empty defaults remain only if a type outside the three cases reaches the switch.
        String message = "";
        String yesText = "";
        String laterText = "";
        switch (mAlertType)
        {
            case UpdateApp:
                message = getString(R.string.update_app_message);
                yesText = getString(R.string.update_now);
                laterText = getString(R.string.remind_later);
                break;

            case RateApp:
                message = getString(R.string.rate_app_message);
                yesText = getString(R.string.yes);
                laterText = getString(R.string.not_this_time);
                break;

            case TellAFriend:
                message = getString(R.string.tell_a_friend_message);
                yesText = getString(R.string.yes);
                laterText = getString(R.string.later);
                break;

            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name).setMessage(message)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // UpdateApp and RateApp both send the user to the store and turn off their
                        // own check; TellAFriend opens the share screen. This button does not call
                        // the listener, so no further queued dialog opens from here.
                        if (mAlertType == InteractiveAlertHelper.AlertType.UpdateApp)
                        {
                            openPlayStore();

                            AppSettings appSettings = new AppSettings(getActivity());
                            appSettings.setCheckUpdateApp(false);
                        }

                        if (mAlertType == InteractiveAlertHelper.AlertType.RateApp)
                        {
                            openPlayStore();

                            AppSettings appSettings = new AppSettings(getActivity());
                            appSettings.setCheckRateApp(false);
                        }
                        else if (mAlertType == InteractiveAlertHelper.AlertType.TellAFriend)
                        {
                            startActivity(ShareActivity.createIntentForTellAFriend(getActivity()));

                            AppSettings appSettings = new AppSettings(getActivity());
                            appSettings.setCheckTellAFriend(false);
                        }

                        updateLastRequestTime();
                    }
                })
                .setNeutralButton(laterText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Later keeps the prompt enabled but restarts its period, then hands over
                        // to the next queued alert.
                        updateLastRequestTime();

                        if (mInteractiveDialogListener != null)
                        {
                            mInteractiveDialogListener.onOpenNextDialog();
                        }
                    }
                });
        // The update prompt gets no permanent opt-out; the other two types can be switched off for
        // good.
        if (mAlertType != InteractiveAlertHelper.AlertType.UpdateApp)
        {
            builder.setNegativeButton(R.string.dont_ask_again, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    AppSettings appSettings = new AppSettings(getActivity());
                    if (mAlertType == InteractiveAlertHelper.AlertType.UpdateApp)
                    {
                        appSettings.setCheckUpdateApp(false);
                    }
                    else if (mAlertType == InteractiveAlertHelper.AlertType.RateApp)
                    {
                        appSettings.setCheckRateApp(false);
                    }
                    else if (mAlertType == InteractiveAlertHelper.AlertType.TellAFriend)
                    {
                        appSettings.setCheckTellAFriend(false);
                    }

                    updateLastRequestTime();

                    if (mInteractiveDialogListener != null)
                    {
                        mInteractiveDialogListener.onOpenNextDialog();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Recording the time on show makes the periods count from display, even when the
                // dialog is dismissed without a button.
                updateLastRequestTime();
            }
        });
        return dialog;
    }

    /**
     * Tries the store-app URL first; if no activity handles it, tries the web URL; if that also
     * fails, the exception message is shown in an alert.
     */
    protected void openPlayStore()
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_market_url) + getCampaignReferrer())));
        }
        catch (ActivityNotFoundException anfe)
        {
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.app_play_store_web_url) + getCampaignReferrer())));
            }
            catch (ActivityNotFoundException anfe1)
            {
                AlertCreator.createMessageAlert(getString(R.string.app_name), anfe1.getMessage(), getActivity()).show();
            }
        }
    }

    /**
     * Get the campaign referrer for Google Play metrics.
     */
    private String getCampaignReferrer()
    {
        // Each doubled percent sign in the format yields one literal percent sign in the result,
        // and %s takes the installed version name.
        return String.format("&referrer=utm_source%%3DVisual%%2520411%%2520Android%%2520v%s%%26utm_campaign%%3DUpgrade",
                SystemUtils.getVersionName(getActivity()));
    }

    /**
     * Updates the overall time read by verifyPeriodCheck and this type's own time read by its
     * period check in verifyAlerts.
     */
    private void updateLastRequestTime()
    {
        AppSettings appSettings = new AppSettings(getActivity());
        appSettings.setLastRequestOverAll(new Date());

        if (mAlertType == InteractiveAlertHelper.AlertType.UpdateApp)
        {
            appSettings.setLastRequestUpdateApp(new Date());
        }
        else if (mAlertType == InteractiveAlertHelper.AlertType.RateApp)
        {
            appSettings.setLastRequestRateApp(new Date());
        }
        else if (mAlertType == InteractiveAlertHelper.AlertType.TellAFriend)
        {
            appSettings.setLastRequestTellAFriend(new Date());
        }
    }

    public void setInteractiveDialogListener(InteractiveDialogListener interactiveDialogListener)
    {
        this.mInteractiveDialogListener = interactiveDialogListener;
    }

    /**
     * Implemented by the helper so that a prompt answered with the later or opt-out button can
     * trigger the next buffered type.
     */
    public interface InteractiveDialogListener
    {
        public void onOpenNextDialog();
    }
}
