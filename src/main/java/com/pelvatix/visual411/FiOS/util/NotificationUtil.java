/*
 * Checks whether the stored user id is still valid and then pushes the user's favorite deal-type
 * listings to a background service. isValidUser reads the "UID" setting and, if one is present,
 * runs IsUserValidTask for it. On an invalid result it clears the notification settings and the
 * id, then passes the result to the caller's callback. Without a stored id, it reports false
 * straight away without starting any task. updateFavoriteItems chains onto that callback: only
 * after a true result does it gather the qualifying favorites and start
 * UpdateFavoriteListingsIntentService with the id and the list.
 */
package com.pelvatix.visual411.FiOS.util;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.notification.FavoriteListingItem;
import com.pelvatix.visual411.FiOS.data.service.FavoriteService;
import com.pelvatix.visual411.FiOS.service.intent.UpdateFavoriteListingsIntentService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.notification.IsUserValidTask;

import java.util.ArrayList;
import java.util.List;

public class NotificationUtil {
    private static final String LOG_TAG = GoogleTracker.class.getSimpleName();

    /**
     * extraSteps may be null. It receives the validity result, or the task's error, after the
     * settings have been updated.
     */
    public static void isValidUser(final Context context, TaskCallback<Boolean> extraSteps)
    {
        final AppSettings settings = new AppSettings(context);

        String uid = settings.getString(AppSettings.Key.UID);
        if(uid != null)
        {
            IsUserValidTask task = new IsUserValidTask(context);
            // Copied into a final local because the anonymous delegate below can only capture
            // final variables.
            final TaskCallback<Boolean> finalExtraSteps = extraSteps;
            task.setDelegate(new TaskCallback<Boolean>() {
                @Override
                public void onTaskPreLoad()
                {
                    //Nothing to do here.
                }

                @Override
                public void onTaskError(Exception e)
                {
                    // String.valueOf guards against an exception whose message is null.
                    Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                    if(finalExtraSteps != null)
                    {
                        finalExtraSteps.onTaskError(e);
                    }
                }

                @Override
                public void onTaskComplete(Boolean isValid)
                {
                    // An invalid user loses every notification setting and the stored id, so the
                    // next call takes the no-id branch and reports false without asking again.
                    if(!isValid) {
                        settings.remove(AppSettings.Key.ENABLE_NOTI);
                        settings.remove(AppSettings.Key.NOTI_TYPE);
                        settings.remove(AppSettings.Key.PUSH);
                        settings.remove(AppSettings.Key.EMAIL);
                        settings.remove(AppSettings.Key.SMS);
                        settings.remove(AppSettings.Key.UID);
                    }
                    if(finalExtraSteps != null)
                    {
                        finalExtraSteps.onTaskComplete(isValid);
                    }
                }
            });

            // The task runs with the stored id as its argument, and its result comes back through
            // the delegate set above.
            task.execute(uid);
        }
        else
        {
            if(extraSteps != null)
            {
                // With no stored id, the callback is invoked synchronously on the calling thread.
                extraSteps.onTaskComplete(false);
            }
        }
    }



    public static void updateFavoriteItems(final Context context, final FavoriteService service)
    {
        // Errors from the validity check are ignored here, so a failed check sends nothing to the
        // update service.
        final TaskCallback<Boolean> extraSteps = new TaskCallback<Boolean>() {
            @Override
            public void onTaskPreLoad()
            {
                //Nothing to do here.
            }

            @Override
            public void onTaskError(Exception e)
            {
                //Nothing to do there.
            }

            @Override
            public void onTaskComplete(Boolean result)
            {
                // result is true only when a stored id passed validation, so the id read below is
                // the one that was checked.
                if( result && service != null )
                {
                    AppSettings settings = new AppSettings(context);
                    List<ListingItem> favorites = service.getFavorites();
                    String uid = settings.getString(AppSettings.Key.UID);

                    ArrayList<FavoriteListingItem> listings = new ArrayList<FavoriteListingItem>();
                    if( favorites != null )
                    {
                        for( ListingItem item : favorites )
                        {
                            // Keeps only favorites whose type name equals the coupon, deal or
                            // spotzot type. Every other listing type is left out.
                            if(!ListingType.COUPON.getName().equals(item.getType().getName())
                                    && !ListingType.DEAL.getName().equals(item.getType().getName())
                                    && !ListingType.SPOTZOT.getName().equals(item.getType().getName()))
                            {
                                continue;
                            }

                            listings.add(new FavoriteListingItem(item.getId(), item.getProviderName()));
                        }
                    }

                    // The list may be empty, for example when the user has no favorites of these
                    // types. The service is still started, with the id and the empty list.
                    UpdateFavoriteListingsIntentService.Param param =
                            new UpdateFavoriteListingsIntentService.Param(uid, listings);
                    context.startService(UpdateFavoriteListingsIntentService.createIntent(context, param));
                }
            }
        };

        isValidUser( context, extraSteps );
    }


    public static void updateFavoriteItems(final Context context) {
        // Creates a new FavoriteService for each call.
        FavoriteService service = new FavoriteService( context );
        updateFavoriteItems( context, service );
    }

}
