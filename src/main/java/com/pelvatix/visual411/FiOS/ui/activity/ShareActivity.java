/*
 * Shows a popup of share channels (email, SMS, Twitter, Facebook and Google+) for a business
 * listing, for a deal or coupon attached to a listing, or for the app itself, chosen by the
 * SHARE_TYPE extra read in onCreate. Each channel's click first fetches a footer through
 * GetAppOptionTask, then builds a message in the callback from the listing fields. For offers, the
 * deal or coupon is first resolved into a SharingInfo and its URL shortened by ShortenURLTask
 * before the text is composed. Messages leave through chooser intents, the Facebook share or feed
 * dialog, or the Google+ share intent, and each branch calls a tracking method first.
 * onActivityResult closes the popup once a channel reports success, and after the email chooser
 * returns whatever its result, while the Facebook UiLifecycleHelper receives every lifecycle call.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.plus.PlusShare;
import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.constant.ShareOption;
import com.pelvatix.visual411.FiOS.data.model.Coupon;
import com.pelvatix.visual411.FiOS.data.model.Deal;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.rest.GetAppOptionTask;
import com.pelvatix.visual411.FiOS.task.rest.ShortenURLTask;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One instance serves one share popup: the type, offer id and listing taken from the launching
 * intent stay in fields that every click handler and helper below reads.
 */
public class ShareActivity extends Activity {

	/**
	 * Created at the end of onCreate. The lifecycle overrides forward to it, and onActivityResult
	 * hands it each result so it can finish the pending native dialog call tracked in
	 * shareOnFacebook.
	 */
	private UiLifecycleHelper facebookUiHelper;
	private static final String LOG_TAG = ShareActivity.class.getSimpleName();
	/**
	 * Keys of the intent extras read in onCreate and cleared in onDestroy. Callers put a caption,
	 * one of the ShareOption type strings, the offer id and a Serializable ListingItem under them.
	 */
	public  static String SHARE_POPUP_CAPTION = "SHARE_POPUP_CAPTION";
	public  static String SHARE_TYPE = "SHARE_TYPE";
	public  static String SHARE_OFFER_ID = "SHARE_OFFER_ID";
	public  static String SHARE_DATA = "SHARE_DATA";

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide when
	 * the popup closes.
	 */
	private static final int GPLUS_SHARE = 0;
	private static final int SMS_SHARE = 1;	
	private static final int EMAIL_SHARE = 2;
	private static final int TWITTER_SHARE = 3;

	/**
	 * Path appended to the R.string.DesktopSiteURL value to form the picture URL attached to the
	 * app share on Google+.
	 */
	private static final String IMAGE_URL = "/ak-cached/1w/images/visual-411-visual-411-logo_right.png";
	/**
	 * Share kind, compared against the ShareOption TYPE_ constants by the is... helpers at the
	 * end; a missing extra leaves it null, which makes every one of those helpers return false.
	 */
	private String mType = null;
	/**
	 * Id of the deal or coupon inside mShareData that an offer share points at; SharingInfo finds
	 * the offer by this id.
	 */
	private String mOfferId = null;
	/**
	 * Listing being shared; stays null for the tell-a-friend intent, which carries no SHARE_DATA.
	 */
	private ListingItem mShareData = null;
	/**
	 * Promo text of the offer last resolved by a click handler. It is assigned before the URL is
	 * shortened and read later by constructEmailOrSMSBody and the Twitter, Facebook and Google+
	 * shortening callbacks, so it must be set before any of those run.
	 */
	private String mPromoText = "";

	/**
	 * Builds the intent for sharing the app itself: a caption and TYPE_TELL_A_FRIEND, with no
	 * listing or offer id, so onCreate shows the app header and every channel takes its
	 * tell-a-friend branch.
	 */
	public static Intent createIntentForTellAFriend(Context context) {
		Intent shareIntent = new Intent(context, ShareActivity.class);				
		shareIntent.putExtra(SHARE_POPUP_CAPTION, context.getString(R.string.tell_a_friend));
		shareIntent.putExtra(SHARE_TYPE, ShareOption.TYPE_TELL_A_FRIEND);
		return shareIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_share);

		// The extras are read again on every creation, including a recreation after a
		// configuration change, since onDestroy clears them only when the activity is finishing.
		mType = getIntent().getStringExtra(SHARE_TYPE);
		mOfferId = getIntent().getStringExtra(SHARE_OFFER_ID);
		Serializable serializableData = 
			getIntent().getSerializableExtra(SHARE_DATA);

		// The cast expects the extra to be a ListingItem; a different Serializable type would
		// throw ClassCastException here.
		if (serializableData != null) {
			mShareData = (ListingItem)serializableData;
		}

		String popupCaption = getIntent().getStringExtra(SHARE_POPUP_CAPTION);

		// The header written here is kept only when the block below leaves it alone: a share that
		// is not tell-a-friend, has a listing, and matches none of the four type checks.
		if (popupCaption != null && popupCaption != "") {
			TextView tv = (TextView)findViewById(R.id.share_popup_header);
			tv.setText(popupCaption + ":");
		}
		
		TextView tv = (TextView)findViewById(R.id.share_popup_header);
		// With a listing, the header follows the share type, for example TYPE_SHARE_COUPON shows
		// R.string.share_coupon; without a listing, or for tell-a-friend, it reads
		// R.string.share_this_app.
		if (!isTellAFriend() && mShareData != null) {
			String text = tv.getText().toString();
			
			if      (isListing()) text = getString(R.string.share_business);
			else if (isCoupon())  text = getString(R.string.share_coupon);
			else if (isDeal())    text = getString(R.string.share_deal);
			else if (isSpotzot()) text = getString(R.string.share_offer);
			
			tv.setText(text);
		} else {
			tv.setText(R.string.share_this_app);
		}
		
		
		// Each click handler's callback tries the listing branch, then the offer branch, then
		// tell-a-friend. A type matching none of them, or an offer type whose deal or coupon list
		// is empty, sends nothing.
		View emailShareView = findViewById(R.id.share_popup_email);
		emailShareView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Each channel first fetches an app option named after the share type plus the
				// channel, for example "SHARE_LISTING_EMAIL_FOOTER" for a listing shared by email.
				// The footer is appended only when non-null. If the fetch fails, the share goes on
				// without it.
				GetAppOptionTask service = new GetAppOptionTask(ShareActivity.this);
				String name = mType + ShareOption.SUBTYPE_EMAIL_FOOTER;
				service.setDelegate(new TaskCallback<String>() {
					@Override
					public void onTaskPreLoad() { } 

					@Override
					public void onTaskComplete(String footer) {
						// Default subject, kept only by the tell-a-friend branch; the listing
						// branch replaces it with the listing name.
						String subject = "Verizon Visual 411";
						String message = "";
						
						// The listing body puts the name, phone, street, city and state, and zip
						// on separate lines, skipping any null or empty field. For example, name
						// Corner Cafe, phone 555-0100, street number 12 with no street name, city
						// Springfield, state IL and no zip give four lines: Corner Cafe, 555-0100,
						// 12 and Springfield, IL.
						if (isListing()) {
							notifyShareListingEvent("Email", mShareData);
						        subject = mShareData.getName();
					                StringBuilder messageBuilder = new StringBuilder();
						        messageBuilder.append(mShareData.getName());
						        if (mShareData.getDisplayablePhone() != null &&  mShareData.getDisplayablePhone().length() > 0){
						              messageBuilder.append("\n");
						    	      messageBuilder.append(mShareData.getDisplayablePhone());
						        }				
						        
						        // Street number and name share one line joined by a space; a
						        // street name without a number still gets its own line.
						        if (mShareData.getStreetNumber() != null &&  mShareData.getStreetNumber().length() > 0){
						        	messageBuilder.append("\n");
						        	messageBuilder.append(mShareData.getStreetNumber());
						        	if (mShareData.getStreetName() != null && mShareData.getStreetName().length() > 0){
						        		messageBuilder.append(" ");
						        		messageBuilder.append(mShareData.getStreetName());
						        	}
						        } else if (mShareData.getStreetName() != null && mShareData.getStreetName().length() > 0){
						        	messageBuilder.append("\n");
						        	messageBuilder.append(mShareData.getStreetName());
						        	}	
						        // City and state share a line as City, ST; a state with no city
						        // gets its own line.
						        if (mShareData.getCity() != null &&  mShareData.getCity().length() > 0){
						        	messageBuilder.append("\n");
						    	    messageBuilder.append(mShareData.getCity());
						    	    if (mShareData.getState() != null && mShareData.getState().length() > 0){
						       	        messageBuilder.append(", ");
						    	        messageBuilder.append(mShareData.getState());
						    		}
						        } else if (mShareData.getState() != null && mShareData.getState().length() > 0){
						        	messageBuilder.append("\n");
						    	    messageBuilder.append(mShareData.getState());
						         }
						        if (mShareData.getZipCode() != null &&  mShareData.getZipCode().length() > 0){
						        	messageBuilder.append("\n");
						        	messageBuilder.append(mShareData.getZipCode());
						        }
						        // The footer follows the last field with no separator, so any line
						        // break must be part of the footer text itself.
						        if (footer != null) messageBuilder.append(footer);
						        message = messageBuilder.toString();
								// The message/rfc822 type asks the chooser for apps that handle
								// email; EMAIL_SHARE makes onActivityResult close the popup when
								// the chooser returns.
								Intent emailIntent = new Intent(Intent.ACTION_SEND);
								emailIntent.setType("message/rfc822");
								emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
								if (message != null) emailIntent.putExtra(Intent.EXTRA_TEXT, message);								
								startActivityForResult(Intent.createChooser(emailIntent, "Email:"), EMAIL_SHARE);
							} else if (isSpotzotDealOrCoupon()){
								// The offer caption defaults to R.string.spotzot_caption and is
								// replaced for deals and coupons; it is copied into a final local
								// so the shortening callback can read it.
								String type = getString(R.string.spotzot_caption);
							if      (isDeal())   type = getString(R.string.deal_caption);
							else if (isCoupon()) type = getString(R.string.coupon_caption);
							final String offerType = type;
						
							// SharingInfo finds the deal or coupon with mOfferId in mShareData.
							// Its URL and expiry date go to ShortenURLTask, and its promo text
							// goes to mPromoText for constructEmailOrSMSBody.
							SharingInfo shareInfo = new SharingInfo(mShareData, mOfferId, mType);
							final String longUrl        = shareInfo.url;
							final Date   expiryDate     = shareInfo.expiryDate;
							   mPromoText                = shareInfo.promoText;
							// The tracking label carries the long URL, since the short one only
							// exists once the callback runs.
							notifyShareListingEvent("Email", mShareData,mOfferId, longUrl);
							ShortenURLTask.Param param = new ShortenURLTask.Param(longUrl, expiryDate);
							ShortenURLTask task = new ShortenURLTask(ShareActivity.this);
							task.setDelegate(new TaskCallback<String>() {
								@Override public void onTaskPreLoad() { } 

								// Runs after shortening with the short URL as result; the subject
								// is the listing name and the body comes from
								// constructEmailOrSMSBody.
								@Override public void onTaskComplete(String result) {
									String subject = mShareData.getName();
							        String message = constructEmailOrSMSBody(offerType, result, footer);

	                              	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	                              	emailIntent.setType("message/rfc822");
	        						emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        						if (message != null) emailIntent.putExtra(Intent.EXTRA_TEXT, message);								
	        						startActivityForResult(Intent.createChooser(emailIntent, "Email:"), EMAIL_SHARE);

								}
								// A failed shortening sends nothing and leaves the popup open.
								@Override public void onTaskError(Exception e) { } 
							});
							task.execute(param);
						} else if (isTellAFriend()) {
							notifyShareAppEvent("Email");
							
							// Tell-a-friend sends only the footer, or an empty body when the
							// option fetch failed or returned null.
							message = footer ==  null? "" : footer;
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.setType("message/rfc822");
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
							if (message != null) emailIntent.putExtra(Intent.EXTRA_TEXT, message);								
							startActivityForResult(Intent.createChooser(emailIntent, "Email:"), EMAIL_SHARE);
						}
					}

					public void onTaskError(Exception e) {
						// the footer is optional, so the share goes on without it
						onTaskComplete(null);
					}
				});
				service.execute(name);							
			}	
		});

		View smsShareView = findViewById(R.id.share_popup_sms);
		smsShareView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				GetAppOptionTask service = new GetAppOptionTask(ShareActivity.this);
				// The SMS footer is a separate option, named by the share type plus
				// SUBTYPE_SMS_FOOTER, so each channel can carry its own text.
				String name = mType + ShareOption.SUBTYPE_SMS_FOOTER;
				service.setDelegate(new TaskCallback<String>() {
					@Override
					public void onTaskPreLoad() { } 

					@Override
					public void onTaskComplete(String footer) {
						String message = "";
						// Same line layout as the email body. The text goes to sendSMS, which
						// starts the messaging app without a request code, so the popup stays open
						// after an SMS share.
						if (isListing()) {
							notifyShareListingEvent("SMS", mShareData);
					        StringBuilder messageBuilder = new StringBuilder();
					        messageBuilder.append(mShareData.getName());
					        // Displaying only Business phone number
					        if (mShareData.getDisplayablePhone() != null && mShareData.getDisplayablePhone().length() > 0){
					              messageBuilder.append("\n");
					              messageBuilder.append(mShareData.getDisplayablePhone());
					        }					        
					        if (mShareData.getStreetNumber() != null &&  mShareData.getStreetNumber().length() > 0){
					        	messageBuilder.append("\n");
					        	messageBuilder.append(mShareData.getStreetNumber());
					        	if (mShareData.getStreetName() != null && mShareData.getStreetName().length() > 0){
					        		messageBuilder.append(" ");
					        		messageBuilder.append(mShareData.getStreetName());
					        	}
					        } else if (mShareData.getStreetName() != null && mShareData.getStreetName().length() > 0){
					        	messageBuilder.append("\n");
					        	messageBuilder.append(mShareData.getStreetName());
					        	}				          
					        
					        if (mShareData.getCity() != null &&  mShareData.getCity().length() > 0){
					        	messageBuilder.append("\n");
					    	    messageBuilder.append(mShareData.getCity());
					    	    if (mShareData.getState() != null && mShareData.getState().length() > 0){
					       	        messageBuilder.append(", ");
					    	        messageBuilder.append(mShareData.getState());
					    		}
					        } else if (mShareData.getState() != null && mShareData.getState().length() > 0){
					        	messageBuilder.append("\n");
					    	    messageBuilder.append(mShareData.getState());
					         }					        
					        if (mShareData.getZipCode() != null &&  mShareData.getZipCode().length() > 0){
					        	messageBuilder.append("\n");
					        	messageBuilder.append(mShareData.getZipCode());
					        }
					        if (footer != null) messageBuilder.append(footer);
					        message = messageBuilder.toString();
							
							sendSMS(message);
							
							
						}else if (isSpotzotDealOrCoupon()){
						
							String type = getString(R.string.spotzot_caption);
							if      (isDeal())   type = getString(R.string.deal_caption);
							else if (isCoupon()) type = getString(R.string.coupon_caption);
							final String offerType = type;
							
							SharingInfo shareInfo = new SharingInfo(mShareData, mOfferId, mType);
							final String longUrl         = shareInfo.url;
							final  Date expiryDate     = shareInfo.expiryDate;
							    mPromoText					  = shareInfo.promoText;
							notifyShareListingEvent("SMS", mShareData, mOfferId, longUrl);
							ShortenURLTask.Param param = new ShortenURLTask.Param(longUrl, expiryDate);
							ShortenURLTask task = new ShortenURLTask(ShareActivity.this);
							task.setDelegate(new TaskCallback<String>() {
								@Override public void onTaskPreLoad() { } 

								// Builds the same body as the email offer branch and passes it to
								// sendSMS; if shortening fails, no SMS is started.
								@Override public void onTaskComplete(String result) {
		      	                  	String message = constructEmailOrSMSBody(offerType, result, footer);
									sendSMS(message);
								}
								@Override public void onTaskError(Exception e) { } 
							});
							task.execute(param);
						} else if (isTellAFriend()) {
							notifyShareAppEvent("SMS");
							
							message = footer ==  null? "" : footer;
							sendSMS(message);
						}
					}
					@Override
					public void onTaskError(Exception e) {
						// the footer is optional, so the share goes on without it
						onTaskComplete(null);
					}
				});
				service.execute(name);								
			}	
		});
		
		View twitterShareView = findViewById(R.id.share_popup_twitter);
		twitterShareView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{

				final Activity activity = ShareActivity.this;
				
				GetAppOptionTask service = new GetAppOptionTask(activity);
				String name = mType + ShareOption.SUBTYPE_TWITTER_FOOTER;
				service.setDelegate(new TaskCallback<String>() {
					@Override
					public void onTaskPreLoad() { } 

					@Override
					public void onTaskComplete(String footer) {
						// success records whether initShareIntent found and started an installed
						// app matching the twi hint; while it stays false, the web intent fallback
						// is tried.
						String message = "";
				        boolean success = false;
						
						// The tweet puts the name, phone, city and state, and zip on one line
						// separated by spaces, ends it with a period and then the footer; street
						// fields are left out.
						if (isListing()) {							
							notifyShareListingEvent("Twitter", mShareData);
							
					        StringBuilder messageBuilder = new StringBuilder();
					        messageBuilder.append(mShareData.getName());	
					      
					        if (mShareData.getDisplayablePhone() != null &&  mShareData.getDisplayablePhone().length() > 0){
					        	messageBuilder.append(" ");
					        	messageBuilder.append(mShareData.getDisplayablePhone());
					        }
					        if (mShareData.getCity() != null &&  mShareData.getCity().length() > 0){
					        	messageBuilder.append(" ");
					    	    messageBuilder.append(mShareData.getCity());
					    	    if (mShareData.getState() != null && mShareData.getState().length() > 0){
					       	        messageBuilder.append(", ");
					    	        messageBuilder.append(mShareData.getState());
					    		}
					        } else if (mShareData.getState() != null && mShareData.getState().length() > 0){
					        	messageBuilder.append(" ");
					    	    messageBuilder.append(mShareData.getState());
					         }					        
					        if (mShareData.getZipCode() != null &&  mShareData.getZipCode().length() > 0){
					        	messageBuilder.append(" ");
					        	messageBuilder.append(mShareData.getZipCode());
					        }
					        messageBuilder.append(".");
					        if (footer != null) messageBuilder.append(footer);
					        message = messageBuilder.toString();
					        // Cut to 140 characters; a 150-character message, for example, becomes
					        // its first 137 characters plus three dots.
					        message = ellipsis(message, 140);
							
					        try {					            
					        	// Any exception while picking or starting the native app is logged
					        	// and counts as not found, so the web fallback still runs.
					        	success = initShareIntent("twi", null, message);
					        } catch(Exception e) {
					            Log.e(LOG_TAG, "Share Twitter Error by native app", e);
							}
					        
							if(!success){
								try {
									// Falls back to the tweet web intent with the URL-encoded
									// text, opened by whatever app handles that https view.
									Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message)));                          		
									startActivityForResult(tweetIntent, TWITTER_SHARE);
								} catch (Exception e) {
									Log.e(LOG_TAG, "Share Twitter Error: no Twitter app installed", e);
								}
							}
							
						} else if (isSpotzotDealOrCoupon()) {
							
							String type = getString(R.string.spotzot_caption);
							if      (isDeal())   type = getString(R.string.deal_caption);
							else if (isCoupon()) type = getString(R.string.coupon_caption);
							final String offerType = type;
							
							SharingInfo shareInfo = new SharingInfo(mShareData, mOfferId, mType);
							final String longUrl         = shareInfo.url;
							final Date   expiryDate       = shareInfo.expiryDate;
							mPromoText					  = shareInfo.promoText;
							
							
							notifyShareListingEvent("Twitter", mShareData, mOfferId, longUrl);
							ShortenURLTask.Param param = new ShortenURLTask.Param(longUrl, expiryDate);
							ShortenURLTask task = new ShortenURLTask(activity);
							task.setDelegate(new TaskCallback<String>() {
								@Override public void onTaskPreLoad() { } 

								@Override public void onTaskComplete(String result) {
									// The footer rides on the short URL, so it stays at the tail
									// through every shortening step below.
									String Url  = result + (footer ==  null? "" : footer);									
									String COMMA = ", ";
									String ELLIPSE = "...";
									String tPromoText = !TextUtils.isEmpty(mPromoText)? mPromoText : "";									
									String N =  tPromoText.length() > 0 ? "\n" : "";								
									String tName = mShareData.getName();
									String tType = offerType;
									String tCity =  !TextUtils.isEmpty(mShareData.getCity()) ? mShareData.getCity() : "";
									String tState =  !TextUtils.isEmpty(mShareData.getState()) ? mShareData.getState() : "";
									// Full form: the promo text, a newline, then name, offer
									// caption, city, state and URL joined by commas; an empty city
									// or state still leaves its comma.
									String Text = tPromoText + N + tName +  COMMA + tType + COMMA + tCity + COMMA +  tState + COMMA +  Url;
									
									
									
									
									// Each step drops parts until the text fits in 140 characters:
									// first city and state, then the offer caption, leaving promo,
									// name and URL.
									if(Text.length() > 140){
										Text = tPromoText + N + tName + COMMA + tType + COMMA + Url;																	}
									if(Text.length() > 140){
										Text = tPromoText + N + tName + COMMA + Url;
								    }
									if(Text.length() > 140){										
										// cutOff is the excess over 140 plus three for the dots; a
										// 150-character text gives 13. The promo text is shortened
										// when it is longer than cutOff, otherwise the name is,
										// each replaced by its first cutOff characters plus the
										// dots.
										int cutOff = Text.length() - 140 + 3;	/* 3 is ellipses length */
										if(tPromoText.length()>0){
											if(tPromoText.length()>cutOff){
											 tPromoText = tPromoText.substring(0,cutOff).concat(ELLIPSE);
												Text = tPromoText + N + tName + COMMA + Url;
											}
											else if(tName.length()>cutOff){
												 tName = tName.substring(0,cutOff).concat(ELLIPSE);
													Text = tPromoText + N + tName + COMMA + Url;
											}											
										}
										else{
											if(tName.length()>cutOff){
												 tName = tName.substring(0,cutOff).concat(ELLIPSE);
													Text = tPromoText + N + tName + COMMA + Url;
											}	
										}										
									}
									String message = Text.toString();
									
									
									
									
									boolean success = false;						        

									try {	
										// Same native-then-web sequence as the listing branch, now
										// with the composed offer text.
										success = initShareIntent("twi", null, message);
									}catch(Exception e) {
										Log.e(LOG_TAG, "Share Twitter Error by native app", e);										
									}

									if(!success){
										try {
											Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message)));                          		
											startActivityForResult(tweetIntent, TWITTER_SHARE);
										} catch (Exception e) {
											Log.e(LOG_TAG, "Share Twitter Error: no Twitter app installed", e);
										}
									}
									
								}
								// A failed shortening leaves the tweet unsent.
								@Override public void onTaskError(Exception e) { } 
							});
							task.execute(param);
						} else if (isTellAFriend()) {
							notifyShareAppEvent("Twitter");
							// Tell-a-friend tweets just the footer, which is not passed through
							// ellipsis the way the listing text is.
							message = footer ==  null? "" : footer;
							success = false;
							
							try {
						        success = initShareIntent("twi", null, message);
					        } catch(Exception e) {
					            Log.e(LOG_TAG, "Share Twitter Error by native app", e);
							}
					        
							if(!success){
								try {
									Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message)));                          		
									startActivityForResult(tweetIntent, TWITTER_SHARE);
								} catch (Exception e) {
									Log.e(LOG_TAG, "Share Twitter Error: no Twitter app installed", e);
								}
							}
						}
					}
					@Override
					public void onTaskError(Exception e) {
						// the footer is optional, so the share goes on without it
						onTaskComplete(null);
					}
				});
				service.execute(name);
			}	
		});

		View facebookShareView = findViewById(R.id.share_popup_facebook);
		facebookShareView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				final Activity activity = ShareActivity.this;
				
				GetAppOptionTask service = new GetAppOptionTask(activity);
				String name = mType + ShareOption.SUBTYPE_FACEBOOK_FOOTER;
				service.setDelegate(new TaskCallback<String>() {
					@Override
					public void onTaskPreLoad() { } 

					@Override
					public void onTaskComplete(String footer) {
						String message = "";
						// The description leaves out the name, which shareOnFacebook receives
						// separately as name and caption, and also the street number; the link is
						// the desktop search URL from getSearchURL.
						if (isListing()) {						
							notifyShareListingEvent("Facebook", mShareData);
					        StringBuilder messageBuilder = new StringBuilder();
					        // Displaying only Business phone number
					        if (mShareData.getDisplayablePhone() != null &&  mShareData.getDisplayablePhone().length() > 0){
					        	messageBuilder.append(mShareData.getDisplayablePhone());
					        }
					        if (mShareData.getStreetName() != null && mShareData.getStreetName().length() > 0){
					        	messageBuilder.append(" ");
					        	messageBuilder.append(mShareData.getStreetName());
					        }
					        if (mShareData.getCity() != null &&  mShareData.getCity().length() > 0){
					        	messageBuilder.append(" ");
					    	    messageBuilder.append(mShareData.getCity());
					    	    if (mShareData.getState() != null && mShareData.getState().length() > 0){
					       	        messageBuilder.append(", ");
					    	        messageBuilder.append(mShareData.getState());
					    		}
					        } else if (mShareData.getState() != null && mShareData.getState().length() > 0){
					        	messageBuilder.append(" ");
					    	    messageBuilder.append(mShareData.getState());
					         }					        
					        if (mShareData.getZipCode() != null &&  mShareData.getZipCode().length() > 0){
					        	messageBuilder.append(" ");
					        	messageBuilder.append(mShareData.getZipCode());
					        }
					        if (footer != null) messageBuilder.append(footer);
					        message = messageBuilder.toString(); 
					        
							String siteUrl = getSearchURL(mShareData);
							ShareActivity.this.shareOnFacebook(mShareData.getName(), message, siteUrl, null);
						}else if (isSpotzotDealOrCoupon()) {
							String type = getString(R.string.spotzot_caption);
							if      (isDeal())   type = getString(R.string.deal_caption);
							else if (isCoupon()) type = getString(R.string.coupon_caption);
							final String offerType = type;
							
							SharingInfo shareInfo = new SharingInfo(mShareData, mOfferId, mType);
							final String longUrl         = shareInfo.url;
							final Date   expiryDate      = shareInfo.expiryDate;
							    mPromoText					 = shareInfo.promoText;
							// The listing name and the offer image path are captured as finals for
							// the callback; the image path becomes the post picture.
							final String name           = mShareData.getName();
							final String pictureURL     = shareInfo.imagePath;											
							notifyShareListingEvent("Facebook", mShareData, mOfferId, longUrl);
							ShortenURLTask.Param param = new ShortenURLTask.Param(longUrl, expiryDate);
							ShortenURLTask task = new ShortenURLTask(activity);
							task.setDelegate(new TaskCallback<String>() {
								@Override public void onTaskPreLoad() { } 

								@Override public void onTaskComplete(String result) {
									// Description: the promo text and a comma when present, the
									// offer caption, city and state, then the footer; the short
									// URL travels as the link rather than inside the text.
									StringBuilder messageBuilder = new StringBuilder();					                
					                
					                if(!TextUtils.isEmpty(mPromoText)){
									  messageBuilder.append(mPromoText);
							          messageBuilder.append(", ");
										}
							        
							        messageBuilder.append(offerType);				        
							        if (mShareData.getCity() != null &&  mShareData.getCity().length() > 0){
							        	messageBuilder.append(", ");
							    	    messageBuilder.append(mShareData.getCity());
							    	    if (mShareData.getState() != null && mShareData.getState().length() > 0){
							       	        messageBuilder.append(", ");
							    	        messageBuilder.append(mShareData.getState());
							    		}
							        } else if (mShareData.getState() != null && mShareData.getState().length() > 0){
							        	messageBuilder.append(", ");
							    	    messageBuilder.append(mShareData.getState());
							         }
							        if (footer != null) messageBuilder.append(footer);
							        String message = messageBuilder.toString();
									ShareActivity.this.shareOnFacebook(name,  message, result, pictureURL);
								}
								@Override public void onTaskError(Exception e) { } 
							});
							task.execute(param);
						} else if (isTellAFriend()) {
							notifyShareAppEvent("Facebook");
							message = footer ==  null? "" : footer;
							// The app share uses the R.string.DesktopSiteURL value as its link and
							// carries no picture.
							ShareActivity.this.shareOnFacebook("Verizon Visual 411", message, getString(R.string.DesktopSiteURL), null);
						}
					}
					@Override
					public void onTaskError(Exception e) {
						// the footer is optional, so the share goes on without it
						onTaskComplete(null);
					}
				});
				service.execute(name);			
			}	
		});

		View gPlusShareView = findViewById(R.id.share_popup_google_plus);
		gPlusShareView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Activity activity = ShareActivity.this;
				
				GetAppOptionTask service = new GetAppOptionTask(activity);
				String name = mType + ShareOption.SUBTYPE_GPLUS_FOOTER;
				service.setDelegate(new TaskCallback<String>() {
					@Override
					public void onTaskPreLoad() { } 

					@Override
					public void onTaskComplete(String footer) {
						String message = "";
						if (isListing()) {
							// Like the Facebook listing text but led by the name, with parts
							// joined by spaces and the street number left out.
							notifyShareListingEvent("Google+", mShareData);
					        StringBuilder messageBuilder = new StringBuilder();
					        messageBuilder.append(mShareData.getName());
					        if (mShareData.getDisplayablePhone() != null &&  mShareData.getDisplayablePhone().length() > 0){
					              messageBuilder.append(" ");
					    	      messageBuilder.append(mShareData.getDisplayablePhone());
					        }				
					        
					        if (mShareData.getStreetName() != null && mShareData.getStreetName().length() > 0){
					        	messageBuilder.append(" ");
					        	messageBuilder.append(mShareData.getStreetName());
					        }
					        if (mShareData.getCity() != null &&  mShareData.getCity().length() > 0){
					        	messageBuilder.append(" ");
					    	    messageBuilder.append(mShareData.getCity());
					    	    if (mShareData.getState() != null && mShareData.getState().length() > 0){
					       	        messageBuilder.append(", ");
					    	        messageBuilder.append(mShareData.getState());
					    		}
					        } else if (mShareData.getState() != null && mShareData.getState().length() > 0){
					        	messageBuilder.append(" ");
					    	    messageBuilder.append(mShareData.getState());
					         }
					        if (mShareData.getZipCode() != null &&  mShareData.getZipCode().length() > 0){
					        	messageBuilder.append(" ");
					        	messageBuilder.append(mShareData.getZipCode());
					        }
					        if (footer != null) messageBuilder.append(footer);
					        message = messageBuilder.toString();
							// No picture URL is passed, so shareOnGooglePlus sends a plain-text
							// share.
							String siteUrl = getSearchURL(mShareData);
							ShareActivity.this.shareOnGooglePlus(mShareData.getName(), message, siteUrl, null);
						}else if (isSpotzotDealOrCoupon()) {
							String type = getString(R.string.spotzot_caption);
							if      (isDeal())   type = getString(R.string.deal_caption);
							else if (isCoupon()) type = getString(R.string.coupon_caption);
							final String offerType = type;
							
							SharingInfo shareInfo = new SharingInfo(mShareData, mOfferId, mType);
							final String longUrl         = shareInfo.url;
							final  Date  expiryDate      = shareInfo.expiryDate;
							mPromoText					 = shareInfo.promoText;
							final String name          = mShareData.getName();
							final String pictureURL    = shareInfo.imagePath;		
							notifyShareListingEvent("Google+", mShareData, mOfferId, longUrl);
							ShortenURLTask.Param param = new ShortenURLTask.Param(longUrl, expiryDate);
							ShortenURLTask task = new ShortenURLTask(activity);
							task.setDelegate(new TaskCallback<String>() {
								@Override public void onTaskPreLoad() { } 

								@Override public void onTaskComplete(String result) {
									// Unlike the Facebook offer text, the name and the short URL
									// are part of the message itself, and city and state are each
									// added only when non-empty.
									StringBuilder messageBuilder = new StringBuilder();
									
									if(!TextUtils.isEmpty(mPromoText)){
									messageBuilder.append(mPromoText);
										messageBuilder.append(", ");
									}
							        
							        messageBuilder.append(mShareData.getName());
							        messageBuilder.append(", ");
							        messageBuilder.append(offerType);
							        
							        if (!TextUtils.isEmpty(mShareData.getCity())) {
							        	messageBuilder.append(", ");
							        	messageBuilder.append(mShareData.getCity());							        
							        }
							        if (!TextUtils.isEmpty(mShareData.getState())) {
								        	messageBuilder.append(", ");
								        	messageBuilder.append(mShareData.getState());
							        }					        
								    messageBuilder.append(", ");
								    messageBuilder.append(result);
							        if (footer != null) messageBuilder.append(footer);
							        String message = messageBuilder.toString();
									// The deal photo or coupon image URL is downloaded by
									// shareOnGooglePlus and attached to the share.
									ShareActivity.this.shareOnGooglePlus(name, message, result, pictureURL);
								}
								@Override public void onTaskError(Exception e) { } 
							});
							task.execute(param);
						} else if (isTellAFriend()) {
							notifyShareAppEvent("Google+");
							message = footer ==  null? "" : footer;
							// The picture is the logo path on the desktop site, so the app share
							// goes out with an attached image.
							String shareUrl = getString(R.string.DesktopSiteURL) + IMAGE_URL;
							ShareActivity.this.shareOnGooglePlus("Verizon Visual 411", message, getString(R.string.DesktopSiteURL), shareUrl);
						}
					}
					@Override
					public void onTaskError(Exception e) {
						// the footer is optional, so the share goes on without it
						onTaskComplete(null);
					}
				});
				service.execute(name);
			}
		});


		// No session status callback is registered here; the share flow passes its own to
		// checkFacebookSession when the web dialog is needed.
		facebookUiHelper = new UiLifecycleHelper(this, null);
		facebookUiHelper.onCreate(savedInstanceState);
		//next, see onActivityResult...
	}

	@Override
	protected void onResume() {
		super.onResume();
		// UiLifecycleHelper expects these lifecycle calls forwarded in step with the activity's
		// own, so each override below calls super and then the helper.
		facebookUiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the helper store its pending dialog call state in the bundle alongside the
		// activity's own state.
		facebookUiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		facebookUiHelper.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		facebookUiHelper.onDestroy();
		// A recreation (a rotation) reads the same intent again, so it keeps its extras.
		if (isFinishing()) {
			getIntent().removeExtra(SHARE_DATA);
			getIntent().removeExtra(SHARE_OFFER_ID);
			getIntent().removeExtra(SHARE_TYPE);
			getIntent().removeExtra(SHARE_POPUP_CAPTION);
		}
	}

	/**
	 * Uses the native share dialog when the installed Facebook app supports it; otherwise it opens
	 * or reuses a session and shows the web feed dialog. The name fills both name and caption, and
	 * a null description, link or picture is left out.
	 */
	private void shareOnFacebook(final String name, final String text, final String url, final String pictureURL) {
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), 
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(this);
			
			if (name != null) {
				builder.setName(name);
				builder.setCaption(name);
			}
			if (text != null) builder.setDescription(text);
			if (url != null && url != "") builder.setLink(url);
			if (pictureURL != null && pictureURL != "") builder.setPicture(pictureURL);

			FacebookDialog shareDialog = builder.build();
			// present() returns the pending call; tracking it lets onActivityResult match the
			// dialog's result back to this share.
			facebookUiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			checkFacebookSession(new Session.StatusCallback()  {
				public void call(Session session, SessionState state, Exception exception) {
					// The feed dialog opens only once the session reports it is open; any other
					// state shows nothing.
					if (state.isOpened()) {
						Bundle params = new Bundle();

						if (name != null)
						{
							params.putString("name", name);
							params.putString("caption", name);
						}
						if (text != null) params.putString("description",  text);
						if (url != null && url != "") params.putString("link", url);
						if (pictureURL != null && pictureURL != "") params.putString("picture", pictureURL);

						WebDialog feedDialog = (
								new WebDialog.FeedDialogBuilder(ShareActivity.this,
										Session.getActiveSession(),
										params))
										.setOnCompleteListener(new WebDialog.OnCompleteListener() {

											@Override
											public void onComplete(Bundle values,
													FacebookException error) {
												if (error == null) {
													// When the story is posted, report the success
													final String postId = values.getString("post_id");
													if (postId != null) {
														Toast.makeText(ShareActivity.this, "Post Successful", Toast.LENGTH_SHORT).show();
													} else {
														// User clicked the Cancel button
														Toast.makeText(getApplicationContext(), "Post Cancelled", Toast.LENGTH_SHORT).show();
													}
												} else if (error instanceof FacebookOperationCanceledException) {
													// User clicked the "x" button
													Toast.makeText(getApplicationContext(), "Post Cancelled", Toast.LENGTH_SHORT).show();
												} else {
													// Generic, ex: network error
													Toast.makeText(getApplicationContext(), "Post Failed", Toast.LENGTH_SHORT).show();
												}
											}

										}).build();

						feedDialog.show();
					} else {
						state.isClosed();
					}
				}
			});
		}
	}

	/**
	 * A session that exists but is neither opened nor closed is opened for read with the callback;
	 * any other state, a closed one included, goes through openActiveSession with the login UI
	 * allowed, which reports to the same callback.
	 */
	private void checkFacebookSession(Session.StatusCallback statusCallback) {
		Session session = Session.getActiveSession();

		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this)
			.setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/**
	 * Without a picture URL, or when its download fails, this shares plain text. With one, it
	 * downloads the image to a randomly named file in external storage and attaches it as a
	 * stream; the path is kept in AppSettings so the next call deletes the previous image first.
	 */
	private void shareOnGooglePlus(String name, String message, String url, String pictureURL) {
		File fileImage = null;
		String extension = "";
		if (!TextUtils.isEmpty(pictureURL)) {
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		        StrictMode.setThreadPolicy(policy);
		    }
			// The extension taken from the URL names the file and selects the MIME type below; a
			// URL ending in photo.png gives a file named by a random UUID plus .png, shared as
			// image/png.
			extension = MimeTypeMap.getFileExtensionFromUrl(pictureURL);
			AppSettings appSettings = new AppSettings(ShareActivity.this);

			try {
				//Clean the last image.
				if (!TextUtils.isEmpty(appSettings.getGooglePlusTempImagePath())) {
					File f = new File(appSettings.getGooglePlusTempImagePath());
					if (f.exists()) {
						f.delete();							
						appSettings.setGooglePlusTempImagePath("");							
					}
				}

				File folder = Environment.getExternalStorageDirectory();
				String path = UUID.randomUUID().toString() + "." + extension;
				fileImage = new File(folder, path);				
				fileImage.createNewFile();
				appSettings.setGooglePlusTempImagePath(fileImage.getPath());
				FileOutputStream fOut = new FileOutputStream(fileImage);
				URL imageURL = new URL(pictureURL);
				//Open a connection to that URL. 
				HttpURLConnection urlConnection = (HttpURLConnection)imageURL.openConnection();
				urlConnection.connect();
				InputStream is = urlConnection.getInputStream();

				byte[] buffer = new byte[1024];
				int size = 0;
				// Copies in 1024-byte chunks until read reports no more bytes.
				while ((size = is.read(buffer)) > 0) {
					fOut.write(buffer, 0, size);
				}
				fOut.close();

			} catch (Exception e) {
				// Any failure, from creating the file to downloading, drops the attachment and
				// falls through to the text-only share below.
				Log.e(LOG_TAG, e.getMessage());
				fileImage = null;
			}
		}

		if (fileImage != null) {
			Uri imageUri = Uri.fromFile(fileImage);

			String mimeType = null;

			if (!TextUtils.isEmpty(extension)) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				mimeType = mime.getMimeTypeFromExtension(extension);	        	
			}
			// Falls back to image/jpg when the extension is empty or unknown to MimeTypeMap.
			if (TextUtils.isEmpty(mimeType)) mimeType = "image/jpg";
			Intent shareIntent;
			try {
				shareIntent = new PlusShare.Builder(ShareActivity.this)
				.setType(mimeType)
				.setText(message)
				.setStream(imageUri)
				.getIntent();
				// GPLUS_SHARE lets onActivityResult close the popup on RESULT_OK.
				startActivityForResult(shareIntent, GPLUS_SHARE);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage());
			}


		}
		else {
			Intent shareIntent = new PlusShare.Builder(ShareActivity.this)
			.setType("text/plain")
			.setText(message)
			.getIntent();
			startActivityForResult(shareIntent, GPLUS_SHARE);
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the Facebook helper first, which acts only on its own pending call;
		// the switch then closes the popup according to the request code.
		super.onActivityResult(requestCode, resultCode, data);

		facebookUiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e(LOG_TAG, String.format("Error: %s", error.toString()));
				showDialog("Post Failed!");
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				// The popup closes only when the native dialog reports completion; an error
				// instead shows a dialog that closes it when dismissed.
				if (FacebookDialog.getNativeDialogDidComplete(data)) {
					try { 
						ShareActivity.this.finish(); 
					} catch (Exception ex) { }
				}
			}
		});


		switch (requestCode){
		case GPLUS_SHARE:
			if (resultCode == RESULT_OK){
				try { this.finish(); } 
				catch (Exception ex){ }
			}
			break;

		case TWITTER_SHARE:
			if (resultCode == RESULT_OK){
				try { this.finish(); } 
				catch (Exception ex){ }
			}
			break;

		case EMAIL_SHARE:
				// Email closes the popup on any result, a cancel included, because its result code
				// is not checked.
				try { this.finish(); } 
				catch (Exception ex){  }
			break; 
		case SMS_SHARE:
			if (resultCode == RESULT_OK){
				try { this.finish(); } 
				catch (Exception ex){    }			
			}
			break; 
		}
	}

	/**
	 * Shows a dialog titled with the given text; dismissing it finishes the activity, so the
	 * message is the last thing the popup shows.
	 */
	private void showDialog(String string) {
		Dialog d = new Dialog(ShareActivity.this);		
		d.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				ShareActivity.this.finish();
			}

		});

		d.setTitle(string);
		d.show();

	}
	/**
	 * Looks for an ACTION_SEND text handler whose package or activity name contains the hint and,
	 * when one exists, starts a chooser for it with the subject and body. Returns false when no
	 * handler exists or none matches; a null subject is sent as an empty one.
	 */
	@SuppressLint("DefaultLocale")
	private boolean initShareIntent(String shareHint, String subject, String bodyContent) {
		boolean found = false;	
		// Only the Twitter hint starts with a request code, so a Twitter share can close the popup
		// on RESULT_OK; any other hint uses plain startActivity.
		boolean TwitterShare = shareHint.equals("twi");

		if (subject == null) {
			subject = "";
		}

		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");

		// gets the list of intents that can be loaded.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);

		if(!resInfo.isEmpty()) {
			for(ResolveInfo info : resInfo) {
				// Matches a lowercased substring of the package or activity class name, so twi
				// matches any package containing those letters; the first match wins and the
				// intent is pinned to its package.
				if(info.activityInfo.packageName.toLowerCase().contains(shareHint) || 
						info.activityInfo.name.toLowerCase().contains(shareHint)) {		

					if (subject != null)
						share.putExtra(Intent.EXTRA_SUBJECT,  subject);

					if (bodyContent != null)
						share.putExtra(Intent.EXTRA_TEXT,   bodyContent);

					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}

			if (!found)
				return false;

			if (TwitterShare) {
				// The chooser wraps an intent already pinned to one package, so it offers only
				// that package's activities.
				startActivityForResult(Intent.createChooser(share, "Select"), TWITTER_SHARE);				
			} else {
				startActivity(Intent.createChooser(share, "Select"));
			}
		}
		else
			return false;

		return true;
	}
	
	// Holds the URL, expiry date, image and promo text of a shared offer
	//
	protected class SharingInfo {
		/**
		 * These stay null when no deal or coupon carries the offer id, or when the share type is
		 * not an offer type.
		 */
		protected String url;
		protected String promoText;
		protected String imagePath;
		protected Date expiryDate;
		
		/**
		 * Sets the four values directly, with no lookup.
		 */
		public SharingInfo(String url, Date expiryDate, String imagePath,  String promoText) {
			this.expiryDate  = expiryDate;
			this.url         = url;
			this.promoText = promoText;
			this.imagePath    = imagePath;
		}
		
		/**
		 * Looks for offerId among the listing's deals for TYPE_SHARE_SPOTZOT and TYPE_SHARE_DEAL,
		 * or among its coupons for TYPE_SHARE_COUPON, copying URL, expiry, image and promo text
		 * from the first match.
		 */
		public SharingInfo(ListingItem shareData, String offerId, String shareType) {
			boolean isDealOrSpotzot = ShareOption.TYPE_SHARE_SPOTZOT.equals(shareType) || ShareOption.TYPE_SHARE_DEAL.equals(shareType);
			
			if (isDealOrSpotzot) {
				List<Deal> deals = shareData.getDeals();
				for (Deal deal : deals) if (offerId.equals(deal.getId())) {
					url = deal.getWebsite();
					expiryDate  = deal.getExpiryDate();
					imagePath = deal.getPhotoUrl();
					promoText     = deal.getValueProposition();
					
					// A deal with no value proposition uses its title as promo text instead.
					if (TextUtils.isEmpty(promoText)) promoText = deal.getTitle();
					break;
				}
			} else if (ShareOption.TYPE_SHARE_COUPON.equals(shareType)) {
				List<Coupon> coupon = shareData.getCoupons();
				for (Coupon c : coupon) if (offerId.equals(c.getId())) {
					// For a coupon, the shared URL is its print URL and the promo text is its text
					// description.
					url = c.getCouponPrintURL();
					expiryDate  = c.getExpiryDate();
					promoText       = c.getTextDescription();
					imagePath   = c.getCouponImageURL();
					break;
				}
			}
		}
	}
	
	/**
	 * Returns str unchanged when it fits in maxLen; otherwise keeps the first maxLen - 3
	 * characters and adds three dots, so 200 characters with maxLen 140 give 137 plus the dots. A
	 * string already ending in the dots is returned whole, even when longer.
	 */
	private static String ellipsis(String str, int maxLen) {
        String ellipsis = "...";
        String output   = str;
        
        if (str.length() > maxLen) {
            if (!str.endsWith(ellipsis)) {
                output = str.substring(0, maxLen - 3) + ellipsis;
            }
        }

        return output;
    }
	
	/**
	 * The location is the encoded zip when present, otherwise city, state unencoded when both
	 * exist, otherwise empty. For example, name Corner Cafe with zip 10001 gives the site URL plus
	 * /BusinessSearch/Location/10001/Name/Corner%20Cafe.
	 */
	private String getSearchURL(ListingItem sharedData) {
		String siteUrl = "";
		String location = "";		
		String keyWord = Uri.encode(sharedData.getName());
		
		if (sharedData.getZipCode() != null && sharedData.getZipCode().length() > 0) {
			location = Uri.encode(sharedData.getZipCode());
		} else if ((sharedData.getCity() != null && sharedData.getCity().length() > 0)
				&& (sharedData.getState() != null && sharedData.getState().length() > 0)) {
			location = sharedData.getCity() + ", " + sharedData.getState();
		}
		
		String format = getString(R.string.DesktopSiteURL) +"/BusinessSearch/Location/%s/Name/%s";
		siteUrl = String.format(format, location, keyWord);
		
		return siteUrl;
	}
	
	/**
	 * Reports a listing share under the category Sharing, with the channel as action, name - id as
	 * label, and the user id and listing details as extra data.
	 */
	private void notifyShareListingEvent(String shareType, ListingItem listing)
	{
		AppSettings appSettings = new AppSettings(this);
		GoogleTracker.trackListing(this, "Sharing", shareType, 
								    String.format("%s - %s", listing.getName(), listing.getId()), 
								    appSettings.getUserID(), listing.getType(), listing.getId(), listing.getProviderName());
	}
	
	/**
	 * Reports an offer share under a category chosen from the listing's own type, not from mType;
	 * a listing of any other type is not reported. The label pairs the name with the long URL.
	 */
	private void notifyShareListingEvent(String shareType, ListingItem listing, String offerId, String soUrl)  
	{
		String shareCategory = "";
		AppSettings appSettings = new AppSettings(this);
		
	    if (listing.getType() == ListingType.COUPON)
		{
		    shareCategory = "Sharing - Coupon";
		} else if (listing.getType() == ListingType.DEAL)
		{
			shareCategory = "Sharing - Deal";
		} else if (listing.getType() == ListingType.SPOTZOT)
		{
			shareCategory = "Sharing - Spotzot";
		}
		else
		{
			return;
	    }
	    
	    GoogleTracker.trackListing(this, shareCategory, shareType, 
				String.format("%s - %s", listing.getName(), soUrl), appSettings.getUserID(), listing.getType(),
				listing.getId(), listing.getProviderName(), offerId);
	}
	
	/**
	 * App shares carry a fixed label instead of listing data.
	 */
	private void notifyShareAppEvent(String shareType){
		GoogleTracker.trackCategory(this, "Sharing - App", shareType, "Visual411");
	}
	
	@SuppressLint("NewApi")
	private void sendSMS(String message){
		
		// From KitKat on, the send intent is pinned to the default SMS app when one is set, and
		// otherwise any ACTION_SEND handler may take it. Older releases use an sms: view intent
		// that carries the body under both "sms_body" and EXTRA_TEXT, so apps reading either key
		// get it. Where no app takes it, the user is told and the screen stays.
		try {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            if (defaultSmsPackageName != null)
            {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            // startActivity has no request code, so onActivityResult is not called for this share
            // and the popup stays open.
            startActivity(sendIntent);
        }
        else
        {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:"));
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra("sms_body", message);
            startActivity(intent);
        }
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "SMS Failed", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Relies on mPromoText set by the caller's SharingInfo step. Promo 20% off, name Corner Cafe,
	 * caption Deal, city Springfield, state IL and short link S give 20% off, a blank line, Corner
	 * Cafe, Deal, Springfield, IL, a newline and S, then the footer. City and state are checked
	 * only for null, so an empty city still adds a comma.
	 */
	private String constructEmailOrSMSBody(String offerType, String shortenedLink, String footer) {
		StringBuilder messageBuilder = new StringBuilder();
        
        if(!TextUtils.isEmpty(mPromoText)){
        	messageBuilder.append(mPromoText);
            messageBuilder.append("\n\n");
        }
		
        messageBuilder.append(mShareData.getName());
        messageBuilder.append(", ");
        messageBuilder.append(offerType);
        
        if (mShareData.getCity() != null) {
        	messageBuilder.append(", ");
        	messageBuilder.append(mShareData.getCity());
        }
        if (mShareData.getState() != null) {
        	messageBuilder.append(", ");
        	messageBuilder.append(mShareData.getState());
        }
        messageBuilder.append("\n");
        messageBuilder.append(shortenedLink);
        if (footer != null) messageBuilder.append(footer);
        
        return messageBuilder.toString();
	}
	
	/**
	 * Each helper compares a constant against mType, so a null mType yields false.
	 */
	private boolean isSpotzot() { return ShareOption.TYPE_SHARE_SPOTZOT.equals(mType); }
	private boolean isListing() { return ShareOption.TYPE_SHARE_LISTING.equals(mType); }
	private boolean isCoupon()  { return ShareOption.TYPE_SHARE_COUPON.equals(mType);  }
	private boolean isDeal()    { return ShareOption.TYPE_SHARE_DEAL.equals(mType);    }
	private boolean isTellAFriend() { return ShareOption.TYPE_TELL_A_FRIEND.equals(mType);  }
	/**
	 * True only for an offer type with a non-empty offer id whose matching list on mShareData is
	 * non-empty. It does not check that the id is in that list, so SharingInfo may still find no
	 * match and leave its fields null.
	 */
	private boolean isSpotzotDealOrCoupon() {
		
		boolean dataPresent = false;
		
		if ((isSpotzot() || isDeal() || isCoupon()) && 
			(mOfferId != null && mOfferId.length() > 0))
		{
			dataPresent = ((isSpotzot() || isDeal()) && (mShareData.getDeals().size() > 0))   || 
						  (isCoupon()                && (mShareData.getCoupons().size() > 0));
		}

		return dataPresent;
	}
	
}
