/*
 * Performs one HTTPS or HTTP POST of a prepared payload and publishes the outcome through shared
 * CPGlobaInfo fields rather than a return value. A successful non-empty body goes into
 * responseXml. An empty body or any exception clears both responseXml and currentRequest, which
 * LoginTask's polling loop reads as failure. It sends the stored sessionId and cookie headers, and
 * afterwards saves any JSESSIONID cookie so the next request carries it. A new client and
 * connection manager are built for every execute call and shut down at the end.
 */
package com.valbedor.authplugin.other;

import com.valbedor.authplugin.util.CPGlobaInfo;

import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SessionRequest extends RequestTask
{

    private String serverUrl;
    private String payload;

    public SessionRequest(RequestListener listener, String serverUrl, String payload)
    {
        super(listener);
        this.serverUrl = serverUrl;
        this.payload = payload;
        cancelled = false;
    }

    @Override
    public Integer execute()
    {
        try
        {
            // Starts from a null reply so a waiting poller only sees this request's answer.
            CPGlobaInfo.responseXml = null;
            SSLSocketFactory sslsocketfactory = SSLSocketFactory.getSocketFactory();
            sslsocketfactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            BasicHttpParams httpparams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpparams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpparams, "UTF-8");
            SchemeRegistry schemeregistry = new SchemeRegistry();
            schemeregistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeregistry.register(new Scheme("https", sslsocketfactory, 443));
            ThreadSafeClientConnManager threadsafeclientconnmanager = new ThreadSafeClientConnManager(httpparams, schemeregistry);
            HttpClient defaulthttpclient = new DefaultHttpClient(threadsafeclientconnmanager, httpparams);
            // Connect and socket read timeouts are 60,000 ms each, and socket buffers are 4,096
            // bytes.
            defaulthttpclient.getParams().setIntParameter("http.connection.timeout", 60000);
            defaulthttpclient.getParams().setIntParameter("http.socket.timeout", 60000);
            defaulthttpclient.getParams().setIntParameter("http.socket.buffer-size", 4096);
            HttpPost httppost = new HttpPost(serverUrl.trim());
            httppost.setHeader("sessionId", CPGlobaInfo.sessionId);
            httppost.setHeader("cookie", CPGlobaInfo.cookie);
            BodyProducer bodyproducer = new BodyProducer(this);
            bodyproducer.payload = payload;
            bodyproducer.charset = "utf-8";
            // EntityTemplate asks the BodyProducer to write the body when the request is sent,
            // using the payload and utf-8 charset set above.
            EntityTemplate entitytemplate = new EntityTemplate(bodyproducer);
            httppost.setEntity(entitytemplate);
            BasicResponseHandler basicresponsehandler = new BasicResponseHandler();
            String response;
            try
            {
                // BasicResponseHandler returns the body as a String for 2xx statuses and throws
                // for status 300 or higher, so error statuses land in the catch block.
                response = defaulthttpclient.execute(httppost, basicresponsehandler);
                if (response == null || response.equals(""))
                {
                    CPGlobaInfo.responseXml = null;
                    CPGlobaInfo.currentRequest = null;
                } else
                {
                    CPGlobaInfo.responseXml = response;
                }
            }
            catch (Exception e)
            {
                CPGlobaInfo.responseXml = null;
                CPGlobaInfo.currentRequest = null;
                e.printStackTrace();
            }
            // Cookies are read even after a failed call; only the first JSESSIONID found is kept,
            // formatted as "JSESSIONID=value".
            List<Cookie> cookies = ((AbstractHttpClient)defaulthttpclient).getCookieStore().getCookies();
            for (int i = 0; i < cookies.size(); i++)
            {
                if ("JSESSIONID".equals(cookies.get(i).getName()))
                {
                    CPGlobaInfo.cookie = "JSESSIONID=" + cookies.get(i).getValue();
                    break;
                }
            }
            threadsafeclientconnmanager.shutdown();

            return 0;
        }
        catch (Throwable throwable)
        {
            // checked exceptions are passed on unchanged
            throw SessionRequest.<RuntimeException>sneakyThrow(throwable);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler asks for no throws
     * clause. Erasure turns the cast into one to Throwable, so the original exception is thrown
     * without a ClassCastException. The return type only lets callers write throw; the method
     * never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
