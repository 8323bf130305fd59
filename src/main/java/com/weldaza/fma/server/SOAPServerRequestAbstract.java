/*
 * Turns a typed parameter into a SOAP POST and the XML answer into a typed result. Subclasses
 * supply the envelope, the parser and the SOAPAction. This class assembles the headers and builds
 * the body at send time, using the site id of the gym info currently held in CredentialsManager.
 * It also decides whether a non-success result reaches the listener or the error listener. Because
 * the site id is read only when the body is built, gym info should be stored before such a request
 * is sent; otherwise the envelope carries a null site id.
 */
package com.weldaza.fma.server;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.utils.ApiCallUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import timber.log.Timber;

/**
 * A SOAP call: posts the envelope built from the param to the SOAP endpoint's service path and
 * parses the answer into R.
 *
 * @param <P> the request's parameters
 * @param <R> the parsed response
 */
public abstract class SOAPServerRequestAbstract<P, R extends BaseMindBodyResponse> extends MBRequest<R> {

    private final P param;
    private final Response.Listener<R> listener;
    /**
     * Defaults to false, so unless a subclass opts in, non-success results reach the listener.
     */
    private boolean throwExceptionIfNoSuccess;

    public SOAPServerRequestAbstract(String servicePath, P param, Response.ErrorListener errorListener,
            Response.Listener<R> listener) {
        // Every call is a POST to the SOAP base URL followed by the subclass's path, for example
        // the base followed by /0_5/SiteService.asmx.
        super(Method.POST, ApiCallUtils.getEndpoint().soap + servicePath, errorListener);
        this.param = param;
        this.listener = listener;
    }

    /**
     * When set, a response whose status is not a success goes to the error listener with its
     * merged error messages, instead of to the listener.
     */
    public void setThrowExceptionIfNoSuccess(boolean throwExceptionIfNoSuccess) {
        this.throwExceptionIfNoSuccess = throwExceptionIfNoSuccess;
    }

    protected abstract String buildSoapMessage(GymCredentials gymCreds, P param);

    protected abstract BaseMindBodyResponseParser<R> getXmlParser();

    protected abstract String getSoapAction();

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // super returns a fresh copy, so adding to it leaves the stored headers unchanged. The
        // base headers then override any same-named header set through updateHeader, and
        // SOAPAction overrides both.
        Map<String, String> headers = super.getHeaders();
        headers.putAll(ApiCallUtils.getInstance().getBaseHeaders());
        headers.put("SOAPAction", getSoapAction());
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    /**
     * The envelope is signed with the site of the current gym info.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        GymInfo gymInfo = CredentialsManager.getInstance().getGymInfo();
        String siteId = gymInfo != null && gymInfo.getContact() != null ? gymInfo.getContact().getSiteid() : null;
        GymCredentials credentials = new GymCredentials(ApplicationConstants.SOAP_SOURCE_NAME,
                ApplicationConstants.SOAP_SOURCE_PASSWORD, siteId);
        String message = buildSoapMessage(credentials, param);
        Timber.d("SOAP %1$s\n%2$s", getSoapAction(), message);
        try {
            return message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // getBody may only throw AuthFailureError, so the encoding failure is wrapped in one.
            throw new AuthFailureError(e.getMessage());
        }
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        try {
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Timber.d("SOAP Response = \n%s", xml);
            R result = getXmlParser().parse(xml);
            // When the flag is set, a result that parsed but reports failure becomes a VolleyError
            // carrying the merged messages. Otherwise it is delivered like a success.
            if (throwExceptionIfNoSuccess && !result.isSuccess()) {
                return Response.error(new VolleyError(result.getMergedErrorMessages()));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            Timber.e(e, "Failed to parse SOAP response");
            // Any failure while decoding or parsing, including a parser that throws, ends as a
            // ParseError for the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(R response) {
        // A null listener simply drops the parsed result.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
