/*
 * Parses a plist XML stream on a background thread into a PList and passes the outcome to the base
 * task's delegate. The handler is attached to the parser before parsing, and the PList is read
 * back from that handler afterward.
 */
package com.pelvatix.android.framework.plist.task;

import com.pelvatix.android.framework.plist.PListXMLHandler;
import com.pelvatix.android.framework.plist.PListXMLParser;
import com.pelvatix.android.framework.plist.domain.PList;
import com.pelvatix.android.framework.task.AbstractBaseTask;

import java.io.InputStream;

public class ParsePListTask extends AbstractBaseTask<InputStream, Void, PList> {

    @Override
    protected PList doInBackground(InputStream... params) {
        // Only the first stream is parsed; any further arguments are ignored.
        InputStream inputStream = params[0];
        PList plist = null;

        try {
            PListXMLHandler xmlHandler = new PListXMLHandler();
            PListXMLParser parser = new PListXMLParser();
            parser.setHandler(xmlHandler);
            parser.parse(inputStream);

            plist = xmlHandler.getPlist();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Storing the exception makes onPostExecute call onTaskError instead of delivering the
            // null result.
            this.setException(e);
        }

        return plist;
    }

}
