/*
 * Shows the licence terms in a WebView and records the user's choice in AppSettings under
 * ACCECPT_AGREEMENT. Accepting stores true and moves on to SplashActivity. Disagreeing stores
 * false and closes the screen. Any key press also closes it, without storing anything. The flag is
 * the only state this screen shares with the rest of the app, and it only writes that flag, never
 * reads it.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.setting.AppSettings;

/**
 * Extends the plain Activity rather than the app's base activities, so no shared menu,
 * connectivity check, favorite upload or alert handling runs on this screen.
 */
public class AgreementActivity extends Activity {
    /**
     * The three views are looked up once in onCreate and used by the listeners; they stay null
     * until setContentView has run.
     */
    private Button accept = null;
    private Button disagree = null;
    private WebView agreementText = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // findViewById returns null for an id missing from activity_agreement, and the listener
        // setup below would then throw.
        accept = (Button) findViewById(R.id.accept);
        disagree = (Button) findViewById(R.id.disagree);
        // The WebView gets its whole page from one string literal passed to loadData as text/html
        // in utf-8; no remote page is loaded here, and only the links inside the text lead
        // elsewhere.
        agreementText =(WebView) findViewById(R.id.agreementText);
        // The page is inline HTML. Quotes are written as numeric entities such as &#8220;, which
        // keeps the Java literal plain ASCII.
        agreementText.loadData(
                //@formatter:off
                "<html>"+
                "<head>"+
                "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/>"+
                "</head>"+
                "<body style=\"font-size:0.8em;\">" +
                "<div style=\"text-align:center;\">Customer Agreement and License for Use</div>" +
                //@formatter:on
                "<p>By clicking the &#8220;I Accept&#8221; button on this screen you are agreeing to and accepting the following terms and conditions regarding the Verizon Visual 411 App (&#8220;App&#8221;), and Verizon hereby grants and you hereby accept a limited license to use the App during the time that your use complies with these terms and conditions.  Furthermore, you agree to:</p>" +
                "<ol>" +
                "<li>comply with all the terms and conditions herein;</li>" +
                "<li>provide your consent to have advertisers display ads, coupons and other marketing materials to you and to be directly connected to such advertisers and/or to service providers with listings being provided by the App;</li>" +
                "<li>provide your consent to have Verizon and/or third parties determine your location based upon the location of the device (&#8220;Device&#8221;) being used to access the App, and to have Verizon and/or third parties connect with you and your Device and to access, transmit to and receive from you information concerning you, your Device, location, email address and telephone number;</li>" +
                "<li>accept delivery of the App by any means Verizon provides and to only use the App for your personal and non-commercial use and not duplicate or share with the general public information provided to you via the App;</li>" +
                "<li>not reverse engineer any aspect of the App and agree to not attempt to determine, copy or modify any source or object code of any software;</li>" +
                "<li>allow Verizon to suspend, interrupt or terminate service in order to safeguard the security of communications networks and third party privacy;</li>" +
                "<li>understand and acknowledge that Verizon makes no warranties, expressed or implied, regarding the merchantability or fitness for a particular use about the App and that the App is provided to you on an &#8220;as is&#8221; basis;</li>" +
                "<li>understand and acknowledge that Verizon is not responsible or liable for the performance of other products or services used to access or used in conjunction with the App or for inaccurate information provided by or via the App (including but not limited to maps, addresses and telephone listings) and that you may incur charges for making calls or connections to third parties;</li>" +
                " <li>resolve any disputes with Verizon regarding the App via mandatory arbitration at the American Arbitration Association (&#8220;AAA&#8221;) and that you waive all right to a jury trial and a bench trial and shall abide by the rules and final rulings of the AAA;</li>" +
                "<li>understand and acknowledge that Verizon's liability is limited and that Verizon shall in no instances be liable for incidental, indirect, exemplary or punitive damages;</li>" +
                "<li>indemnify and defend Verizon against any loss, damage, claim, fine or cause of action arising in whole or in part by your actions and/or your breach of these terms and conditions;</li>" +
                "<li>consent to an audit of your use of the App in order to determine compliance with these terms and conditions; and </li>" +
                "<li>allow Verizon to change the terms and conditions upon thirty days notice.</li>" +
                "<li>To learn about Verizon's privacy policy applicable to the Visual 411 App, see <a href=\"http://www.company.example/privacy/\">http://www.company.example/privacy/</a></li>" +
                "<li>Please email <a href=\"mailto:support@company.example\">support@company.example</a> with any questions about Visual 411 app.</li>" +
                "</ol>" +
                "</body></html>", "text/html", "utf-8");
        // Accepting stores the flag, starts SplashActivity and then finishes, so Back from the
        // splash screen does not return to the agreement.
        accept.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AppSettings appSettings = new AppSettings(AgreementActivity.this);
                // The choice is written before the activity switch, so it is already stored when
                // this activity finishes right after.
                appSettings.put(AppSettings.Key.ACCECPT_AGREEMENT, true);
                Intent intent = new Intent(AgreementActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }

        });

        // Disagreeing stores false and finishes without starting another screen, so nothing
        // further is launched from here.
        disagree.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AppSettings appSettings = new AppSettings(AgreementActivity.this);
                appSettings.put(AppSettings.Key.ACCECPT_AGREEMENT, false);
                AgreementActivity.this.finish();
            }

        });


    }
    /**
     * Every key, not only Back, finishes the screen without writing the flag, so any value stored
     * earlier stays as it was. The event is still passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        this.finish();
        return super.onKeyDown(keyCode, event);
    }
}
