/*
 * Sends one SOAP 1.1 call over HTTP and extracts its single result string. Builder extends the
 * client itself, so the chained setMethodName, setSoapAction and addProperty calls fill the
 * inherited fields, and getResponse is then called on that same object. getResponse wraps the
 * accumulated property elements in an envelope and posts it. It then scans the reply with a pull
 * parser for the first element named after the method plus "Result".
 */
package com.support.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// SOAP 1.1 client of the dispatch service (.asmx, document/literal, namespace http://tempuri.org/).
public class SoapHelper {
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String SERVICE_URL = "http://taxiservice.example/Service1.asmx?";
    /**
     * Package-private so Builder can write them. mMethod names both the body element and the
     * expected result element.
     */
    String mMethod, mSoapAction;
    /**
     * Collects the already escaped child elements from every addProperty call, in call order, for
     * a single request.
     */
    final StringBuilder mProperties = new StringBuilder();

    // Posts the call and returns the text of <MethodResult>, or null when the reply has none.
    public String getResponse() throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE_URL).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + mSoapAction + "\"");
            String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                    + mMethod + " xmlns=\"" + NAMESPACE + "\">" + mProperties + "</" + mMethod + "></soap:Body></soap:Envelope>";
            OutputStream out = connection.getOutputStream();
            out.write(envelope.getBytes("UTF-8"));
            // The request body must be fully written and closed before getInputStream sends it and
            // waits for the reply.
            out.close();
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the charset from the reply's XML declaration.
            parser.setInput(in, null);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // For method "ConfirmedBooking" this matches the first ConfirmedBookingResult
                // start tag and returns its text. Any later matches are ignored.
                if (event == XmlPullParser.START_TAG && parser.getName().equals(mMethod + "Result")) {
                    return parser.nextText();
                }
            }
            return null;
        } finally {
            // Runs on every path, including a return from inside the loop or a parse or I/O
            // exception.
            connection.disconnect();
        }
    }

    public static class Builder extends SoapHelper {
        public Builder(int version) {
        }

        // withSoapAction: SOAPAction = namespace + method.
        public Builder setMethodName(String method, boolean withSoapAction) {
            mMethod = method;
            if (withSoapAction) {
                mSoapAction = NAMESPACE + method;
            }
            return this;
        }

        public Builder setMethodName(String method) {
            return setMethodName(method, false);
        }

        public Builder setSoapAction(String soapAction) {
            mSoapAction = soapAction;
            return this;
        }

        // type (a PropertyInfo class constant) is not needed: every value goes as text.
        public Builder addProperty(String name, Object value, Object type) {
            // Escapes & first so the entities added for < and > are not escaped a second time:
            // "A&B<C" becomes "A&amp;B&lt;C". Element names are inserted as given.
            mProperties.append('<').append(name).append('>')
                    .append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(name).append('>');
            return this;
        }
    }
}
