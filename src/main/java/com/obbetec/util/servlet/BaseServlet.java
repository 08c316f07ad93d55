package com.obbetec.util.servlet;

import com.rdta.util.io.IO;
import com.rdta.util.xml.XMLEncoder;
import com.obbetec.util.json.JSONException;
import com.obbetec.util.json.JSONItem;
import com.obbetec.util.json.JSONSchema;
import com.obbetec.util.json.JournalingSchemaHandler;
import com.obbetec.util.json.Utilities;
import com.obbetec.util.servlet.io.DefaultHttpInteraction;
import com.obbetec.util.servlet.io.HttpInteraction;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base servlet from which most TIGR servlet's should be based. Handles common
 * argument parsing and error handling tasks.
 */
@SuppressWarnings("unused")
public class BaseServlet extends HttpServlet {

    /**
     * An object that implements authentication to be run before service.
     */
    private AuthenticationModel m_authenticationModel = getDefaultAuthenticationModel();

    /**
     * Do we only allow admins to access this servlet?
     */
    private boolean m_isAdminOnly;

    /**
     * Is this a system only servlet? Used so we don't allow
     * standard users to access them.
     */
    private boolean m_isSystemOnly;

    /**
     * The argument key for specifying the API key.
     */
    public static final String APIKEY = "ak";

    /**
     * Used to format long integers for the domain to inform a consumer.
     */
    private static final Object[] LONG_DOMAIN = {"[" + Long.MIN_VALUE + "," + Long.MAX_VALUE + "]"};

    /**
     * Used as an expected date format for the 'If-Modified-Since' header
     * passed by the HTTP specification. Not thread safe: each parse takes a copy.
     */
    private static final DateFormat RFC_822 = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZ");

    /**
     * Constant used in error messages when POST fails.
     */
    private static final String POST = "{POST}";

    /**
     * Used by {@link InvalidArgumentException}'s.
     */
    private static final Object[] BOOLEAN = {"1", "0", "true", "false"};

    /**
     * Used by {@link InvalidArgumentException}'s.
     */
    private static final Object[] INT = {"[" + Integer.MIN_VALUE + "," + Integer.MAX_VALUE + "]"};

    /**
     * Used by {@link InvalidArgumentException}'s.
     */
    private static final Object[] INT_UNBOUNDED = {"[" + Integer.MIN_VALUE + "," + Integer.MAX_VALUE + "]", "unbounded"};

    /**
     * Used by {@link InvalidArgumentException}'s.
     */
    private static final Object[] LONG = {"[" + Long.MIN_VALUE + "," + Long.MAX_VALUE + "]"};

    /**
     * Used by {@link InvalidArgumentException}'s.
     */
    private static final Object[] LONG_UNBOUNDED = {"[" + Long.MIN_VALUE + "," + Long.MAX_VALUE + "]", "unbounded"};

    /**
     * Characters allowed in a JSONP callback.
     */
    private static final Pattern JSONP_CALLBACK = Pattern.compile("[\\w$.\\[\\]]*");

    /**
     * Protected constructor. Subclasses should extend, not instantiate.
     */
    protected BaseServlet() {
    }

    /**
     * Gets all init parameters only available via {@link ServletConfig}'s.
     *
     * {@inheritDoc}
     */
    @Override
    public final void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Check if we need to just remove authentication.
        final boolean naive = getBoolean(config, "no-authentication", false);
        if (naive) {
            this.m_authenticationModel = NullAuthenticationModel.getInstance();
        } else {
            // If the servlet container has this component we use it.
            try {
                // Standard java component context. We use this
                // so we can adapt to servlet containers.
                final Context env = (Context) new InitialContext().lookup("java:comp/env");
                this.m_authenticationModel = (AuthenticationModel) env.lookup("auth/model");
            }
            // Just ignore, any errors mean we are not using a component.
            catch (NamingException ignore) {}
        }

        this.m_authenticationModel.beginInit(this);
        // Static flags.
        this.m_isAdminOnly = getBoolean(config, "admin-only", false);
        this.m_isSystemOnly = getBoolean(config, "system-only", false);

        // We have to notify the model at the end to ensure noone's state is
        // destroyed by a child raising an error. In addition, we have to allow
        // the opportunity for errors to set the service's state requiring anyone
        // to check that.
        try {
            // Give subclasses the ability to init.
            doInit(config);
        }
        // Always end.
        finally {
            this.m_authenticationModel.endInit(this);
        }
    }

    /**
     * Wraps the request in the authentication model and formats any errors
     * according to the requested output method.
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try {
            if (this.m_authenticationModel.begin(this, request, response)) {
                try {
                    beforeService(request, response);
                    super.service(request, response);
                    afterService(request, response);
                } finally {
                    this.m_authenticationModel.end(this, request, response);
                }
            }
        }
        // Let errors fall through and format themselves according to the response type.
        catch (InternationalizedException e) { handleError(request, response, e); }
        // Redirects aren't errors, they are for control flow, let them fall through and be handled by container.
        catch (RedirectException e) { e.applyTo(response); }
        // Catch all anything not thrown through our system becomes internal error.
        catch (Exception e) { handleError(request, response, new UnknownErrorException(e), true); }
    }

    /**
     * Is this servlet access only by administrators?
     *
     * @return If true, only administrators may access.
     */
    public final boolean isAdminOnly() { return this.m_isAdminOnly; }

    /**
     * Is this a servlet accessed only by other servlets inside TIGR?
     *
     * @return If true, non-system users are not allowed.
     */
    public final boolean isSystemOnly() { return this.m_isSystemOnly; }

    /**
     * Retrieves the {@link #APIKEY} from the request. Returned value
     * is used as the scope in the underlying TLlServer requests. Default implementation
     * checks both the {@link #APIKEY} and scope from the security model.
     *
     * @param request The incoming request.
     *
     * @return The API key or scope.
     */
    protected String getScope(HttpServletRequest request) throws InvalidArgumentException, RequiredArgumentException {
        // We check the key before the scope so you can override.
        final String key = request.getParameter(APIKEY);
        if (key != null) {
            return key;
        }

        final String scope = this.m_authenticationModel.getScope(request);
        if (scope != null) {
            return scope;
        }

        throw new RequiredArgumentException(APIKEY);
    }

    /**
     * Hook for subclasses to initialize themselves.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void doInit(ServletConfig config) throws ServletException {}

    /**
     * Allows subclasses to set the model to support new entry points.
     *
     * @param model The model to use.
     */
    protected final void setAuthenticationModel(AuthenticationModel model) {
        this.m_authenticationModel = model;
    }

    /**
     * Called before {@link HttpServlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)}.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void beforeService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {}

    /**
     * Called after {@link HttpServlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)}.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void afterService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {}

    /**
     * Handles errors by using {@link #getOutputMethod(javax.servlet.http.HttpServletRequest)}
     * to get the appropriate format to emit. {@link #logError(javax.servlet.http.HttpServletRequest, String, Exception, boolean)}
     * is called to handle logging. Status code will always be 200 in case the error is JSON or XML.
     * 
     * @param request The request for logging purposes.
     * @param response The response that has the error stream.
     * @param error The error to report back.
     */
    protected void handleError(HttpServletRequest request, HttpServletResponse response, InternationalizedException error) {
        handleError(request, response, error, false);
    }

    /**
     * Handles errors by using {@link #getOutputMethod(javax.servlet.http.HttpServletRequest)}
     * to get the appropriate format to emit. {@link #logError(javax.servlet.http.HttpServletRequest, String, Exception, boolean)}
     * is called to handle logging. Status code will always be 200 in case the error is JSON or XML.
     * 
     * @param request The request for logging purposes.
     * @param response The response that has the error stream.
     * @param error The error to report back.
     * @param stackTrace Should we log the stacktrace of the error, if it has one?
     */
    protected void handleError(HttpServletRequest request, HttpServletResponse response, InternationalizedException error, boolean stackTrace) {
        // Make sure to log every error.
        logError(request, null, error, stackTrace);

        // This ensures that if we are in XML/JSON mode that the requester knows it.
        response.setStatus(HttpServletResponse.SC_OK);

        // We need to know how to respond. Don't error if they give us a bad flag
        // if we already have an error waiting.
        Output output = Output.XML;
        try {
            output = getOutputMethod(request);
        } catch (InvalidArgumentException ignore) {}
        response.setContentType(output.getMIMEType());

        try {
            // Do we know where to get the error?
            final Writer out = response.getWriter();
            // Depending on request type, we emit different styles.
            switch (output) {
                // XML support.
                case XML:
                    error.emitAsXML(out, request.getLocale());
                    break;
                // JSON support.
                case JSON:
                    error.emitAsJSON(out, request.getLocale());
                    break;
                // JSONP, need to wrap with API calls.
                case JSONP:
                    // Check for the callback parameter.
                    String callback = request.getParameter("callback");
                    // If not there or not a plain function reference use the default.
                    if (callback == null || !JSONP_CALLBACK.matcher(callback).matches()) {
                        callback = "alert";
                    }
                    out.write(callback);
                    out.write('(');
                    error.emitAsJSON(out, request.getLocale());
                    out.write(')');
                    break;
                // HTML.
                default:
                    XMLEncoder.encodeXMLValue(out, error.getLocalizedMessage(request.getLocale()));
            }

        } catch (IOException ioe) {
            logError(request, "Failed to getResponseStream().", ioe, true);
        }
    }

    /**
     * Figures out what is the best MIME type to support the request with. Currently
     * support is provided for "text/xml", "text/plain" and "text/html".
     *
     * @param request The request whose MIME type we are figuring out.
     *
     * @return The best MIME type or the default output method.
     */
    protected Output getOutputMethod(HttpServletRequest request) throws InvalidArgumentException {
        return getOutputMethod(request, getDefaultOutputMethod());
    }

    /**
     * Figures out what is the best MIME type to support the request with. Currently
     * support is provided for "text/xml", "text/plain" and "text/html".
     *
     * @param request The request whose MIME type we are figuring out.
     * @param defaultMethod The default method to use if one is not present in the request.
     * @return The best MIME type or defaultMethod.
     */
    protected Output getOutputMethod(HttpServletRequest request, Output defaultMethod) throws InvalidArgumentException {

        Output output = defaultMethod;
        try {
            output = getEnumerated(request, "o", output, false);
        } catch (RequiredArgumentException e) {
            assert false : "Not required, can't be raised.";
        }

        return output;
    }

    /**
     * <p>By default errors are emitted in HTML. If you are subclassing services that
     * always must output in XML, or don't really write well in HTML, you can override
     * this method.</p>
     *
     * <p>Default implementation just calls: return {@link Output#HTML}.</p>
     *
     * @return The default type of encoding to report errors with.
     */
    protected Output getDefaultOutputMethod() { return Output.HTML; }

    /**
     * Uses {@link #getDefaultOutputEncoding()} as the default return if the
     * <code>oe</code> parameter is not present in the request.
     *
     * @param request The request we are figuring out encoding for.
     *
     * @return The appropriate encoding.
     *
     * @throws InvalidEncodingException Raised if the outputencoding is incorrect.
     */
    protected String getOutputEncoding(HttpServletRequest request) throws InvalidEncodingException {
        return getOutputEncoding(request, getDefaultOutputEncoding());
    }

    /**
     * By default this method returns UTF-8 as the output encoding of a request. Does this make sense
     * for a certain servlet or do we need one of the multi-byte encodings to maintain strict data integrity?
     * You can override this method to change the default for all of your servlet's requests. You can also
     * check the requests to allow certain people, perhaps via the model, to receive differently encoded
     * output then all other clients.
     *
     * @return The desired encoding.
     */
    protected String getDefaultOutputEncoding() {
        return "UTF-8";
    }

    /**
     * Uses the <code>oe</code> parameter from the request to gain an encoding, if not present
     * <code>defaultEncoding</code> is used.
     *
     * @param request The request we are figuring out encoding for.
     * @param defaultEncoding The default encoding to use.
     *
     * @return The appropriate encoding
     *
     * @throws InvalidEncodingException Raised if the outputencoding is incorrect.
     */
    protected String getOutputEncoding(HttpServletRequest request, String defaultEncoding) throws InvalidEncodingException {
        // Allows you to simply drop in an output encoding.
        final String specifiedEncoding = request.getParameter("oe");
        // Encoding was specified, try to use it if it is a valid encoding.
        if (specifiedEncoding != null) {

            // Check if the encoding is valid by trying to create the charset.
            try {
                // Will throw if invalid.
                Charset.forName(specifiedEncoding);
                return specifiedEncoding;
            } catch (IllegalCharsetNameException | UnsupportedCharsetException uce) {
                throw new InvalidEncodingException(specifiedEncoding);
            }
        }

        // Otherwise resort to a default.
        return defaultEncoding;
    }

    /**
     * This is a convenience method to allow subclasses to log errors in a uniform
     * manner. Simplifies not having to check for request types, logging types, and such.
     * By default we don't log anything, we just serve the request. You must have implementation
     * specific knowledge to implement this or you will cause a lot of work to configure all of your
     * servlets with a new logging mechanism.
     *
     * @param request The request that produced the error.
     * @param message The message to be attached as the log entry.
     * @param error The error that was raised as the servlet was servicing the request.
     * @param stackTrace Should the stacktrace be logged if one exists?
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void logError(HttpServletRequest request, String message, Exception error, boolean stackTrace) {}

    /**
     * Provides an english description of the action of this servlet. Used in error messages.
     *
     * @param request The request we describe.
     *
     * @return The description of the servlet's function.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected String describe(HttpServletRequest request) {
        return this.getClass().getName();
    }

    /**
     * Retrieves an argument or throws a RequiredArgumentException.
     *
     * @param request The request to look in for argument.
     * @param arg The name of the argument. Will be wrapped in the exception if not present.
     *
     * @return The argument if it is present.
     *
     * @throws RequiredArgumentException If the argument is not present.
     */
    protected static String getRequired(HttpServletRequest request, String arg) throws RequiredArgumentException {
        final String value = request.getParameter(arg);
        if (value == null) {
            throw new RequiredArgumentException(arg);
        }
        return value;
    }

    /**
     * Retrieves an argument or throws a RequiredArgumentException. Since
     * APIs can change over time, servlets can take additional names that they
     * will look for. The servlets will check for each of these names in order, and
     * the first to return a value with be returned.
     *
     * @param request The request to look in for argument.
     * @param arg The name of the argument. Will be wrapped in the exception if not present.
     * @param possibles Other names that this value may be provided as.
     *
     * @return The argument if it is present.
     *
     * @throws RequiredArgumentException If the argument is not present.
     */
    protected static String getRequired(HttpServletRequest request, String arg, String... possibles) throws RequiredArgumentException {
        String value = request.getParameter(arg);
        if (value == null) {

            if (possibles != null) {
                for (String possible : possibles) {
                    value = request.getParameter(possible);
                    if (value != null) {
                        break;
                    }
                }
            }

            if (value == null) {
                throw new RequiredArgumentException(arg);
            }
        }
        return value;
    }

    /**
     * Retrieves a long argument or throws a {@link RequiredArgumentException}.
     *
     * @param request The request to look in for argument.
     * @param arg The name of the argument. Will be wrapped in the exception if not present.
     *
     * @return The argument if it is present.
     *
     * @throws RequiredArgumentException If the argument is not present.
     * @throws InvalidArgumentException If the argument is the wrong type.
     */
    protected static long getRequiredLong(HttpServletRequest request, String arg) throws InvalidArgumentException, RequiredArgumentException {

        final String value = getRequired(request, arg);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            throw new InvalidArgumentException(arg, value, LONG_DOMAIN);
        }
    }

    /**
     * <p>Checks JSONP callbacks. Attackers can call API functions with functions
     * of their own, raising permission problems. This check ensures that callbacks
     * only reference a function.</p>
     *
     * @param request The request being serviced.
     * @param arg The callback argument.
     * @param required Is the callback required?
     *
     * @return The callback string or null.
     *
     * @throws InvalidJSONPCallbackException If the callback is invalid.
     * @throws RequiredArgumentException If {@code required} and callback is not present.
     */
    protected static String getCallback(HttpServletRequest request, String arg, boolean required)
            throws InvalidJSONPCallbackException, RequiredArgumentException {

        final String callback = required ? getRequired(request, arg) : request.getParameter(arg);
        if (callback != null && !JSONP_CALLBACK.matcher(callback).matches()) {
            throw new InvalidJSONPCallbackException(callback);
        }
        return callback;
    }

    /**
     * Will return either the request's parameter or the default
     * if the parameter is not set. Bypasses required if the parameter
     * is not present.
     *
     * @param request The request that has the parameter.
     * @param arg The name of the argument.
     * @param defaultValue The default to return if the argument is not present.
     *
     * @return The argument's value or the default.
     */
    protected static String getParameter(HttpServletRequest request, String arg, String defaultValue) {

        String value = request.getParameter(arg);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Pulls a boolean parameter from a request. If the boolean
     * value is not present, or <code>required</code> is true
     * and the parameter is not present a {@link RequiredArgumentException}
     * is raised. If the value is present, it must be one of
     * "false", "true", or "0", "1" (in any case combination).
     * If it is not an {@link InvalidArgumentException} is raised.
     *
     * @param request The request with the parameter.
     * @param arg The name of the parameter.
     * @param defaultValue The value to return if the parameter is not present.
     * @param required Is this parameter required? If <code>defaultValue</code>
     *  is not null, will cause {@link RequiredArgumentException} to not be raised.
     *
     * @return The value for the supplied parameter if it is present and
     * allowed values, <code>defaultValue</code> otherwise.
     *
     * @throws InvalidArgumentException If the value is given, but not allowed
     * or unbounded given for a non bounded argument.
     * @throws RequiredArgumentException If this was required and not present.
     */
    protected static Boolean getParameter(HttpServletRequest request, String arg, Boolean defaultValue, boolean required) throws InvalidArgumentException, RequiredArgumentException {

        final String value = request.getParameter(arg);
        if (value == null) {
            if (required) {
                throw new RequiredArgumentException(arg);
            }
            return defaultValue;
        }

        if (value.equalsIgnoreCase("true") || value.equals("1")) {
            return true;
        } else if (value.equalsIgnoreCase("false") || value.equals("0")) {
            return false;
        }

        throw new InvalidArgumentException(arg, value, BOOLEAN);
    }

    /**
     * Pulls an integer parameter from a request. If the value is not
     * present, or <code>required</code> is true and the parameter is not
     * present a {@link RequiredArgumentException} is raised. If the value
     * is present, but not a number, {@link InvalidArgumentException} is
     * raised.
     *
     * @param request The request with the parameter.
     * @param arg The name of the parameter.
     * @param defaultValue The value to return if the parameter is not present.
     * @param required Is this parameter required? If <code>defaultValue</code>
     *  is not null, will cause {@link RequiredArgumentException} to not be raised.
     * @param unbounded Is the special <code>unbounded</code> keyword allowed? Will
     *  return {@link Integer#MAX_VALUE} if present.
     *
     * @return The integral value.
     *
     * @throws InvalidArgumentException If the value is given, but not allowed
     * or unbounded given for a non bounded argument.
     * @throws RequiredArgumentException If this was required and not present.
     */
    protected static Integer getParameter(HttpServletRequest request, String arg, Integer defaultValue, boolean required, boolean unbounded) throws InvalidArgumentException, RequiredArgumentException {

        final String raw = request.getParameter(arg);
        if (raw == null) {
            if (required) {
                throw new RequiredArgumentException(arg);
            }
            return defaultValue;
        }

        if (unbounded && raw.equalsIgnoreCase("unbounded")) {
            return Integer.MAX_VALUE;
        } else {
            try {
                return Integer.parseInt(raw);
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException(arg, raw, (unbounded) ? INT_UNBOUNDED : INT);
            }
        }
    }

    /**
     * Pulls an long integer parameter from a request. If the
     * value is not present, or <code>required</code> is true
     * and the parameter is not present a
     * {@link RequiredArgumentException} is raised. If the
     * value is present, but not a number, InvalidArgumentException
     * is raised.
     *
     * @param request The request with the parameter.
     * @param arg The name of the parameter.
     * @param defaultValue The value to return if the parameter is not present.
     * @param required Is this parameter required? If <code>defaultValue</code>
     *  is not null, will cause {@link RequiredArgumentException} to not be raised.
     * @param unbounded Is the special <code>unbounded</code> keyword allowed? Will
     *  return {@link Long#MAX_VALUE} if present.
     *
     * @return The integral value.
     *
     * @throws InvalidArgumentException If the value is given, but not allowed
     * or unbounded given for a non bounded argument.
     * @throws RequiredArgumentException If this was required and not present.
     */
    protected static Long getParameter(HttpServletRequest request, String arg, Long defaultValue, boolean required, boolean unbounded) throws InvalidArgumentException, RequiredArgumentException {

        final String raw = request.getParameter(arg);
        if (raw == null) {
            if (required) {
                throw new RequiredArgumentException(arg);
            }
            return defaultValue;
        }

        if (unbounded && raw.equalsIgnoreCase("unbounded")) {
            return Long.MAX_VALUE;
        } else {
            try {
                return Long.parseLong(raw);
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException(arg, raw, (unbounded) ? LONG_UNBOUNDED : LONG);
            }
        }
    }

    /**
     * Retrieves an enumerated value for the request. If that is not
     * present it returns the default.  If the request contains
     * a value that is not an enumerated value for the type,
     * {@link InvalidArgumentException} is raised. If it is
     * required that the argument be present (regardless of a
     * default value) {@link RequiredArgumentException} is raised.
     *
     * @param request The URL parameters of the request to check.
     * @param name The name of the value we are looking for.
     * @param defaultValue The default if the passed value is not
     * present. If it is of unknown type, use getClass() to get an
     * actual Class value.
     * @param required Is this argument required. If true, will
     * raise {@link RequiredArgumentException} if the request does
     * not have the passed parameter.
     *
     * @return The enumerated value from the request or the default.
     *
     * @throws InvalidArgumentException Raised if the value is in the
     * request, but is bad.
     * @throws RequiredArgumentException If {@code required} and
     * no value was supplied.
     */
    protected static<T extends Enum<T>> T getEnumerated(HttpServletRequest request, String name, T defaultValue, boolean required) throws InvalidArgumentException, RequiredArgumentException {

        Enum result = null;
        final String value = request.getParameter(name);
        // Nothing, just give back the default.
        if (value == null) {
            if (required) {
                throw new RequiredArgumentException(name);
            } else {
                result = defaultValue;
            }
        } else {
            // Check both the literal value in the request and an upper-cased value
            // to deal with case problems.
            try {
                result = Enum.valueOf(defaultValue.getClass(), value);
            } catch (IllegalArgumentException ignore) { }

            try {
                if (result == null)
                    result = Enum.valueOf(defaultValue.getClass(), value.toUpperCase());
            } catch (IllegalArgumentException ignore) {}

            if (result == null) {
                throw new InvalidArgumentException(name, value, defaultValue.getClass().getEnumConstants());
            }
        }

        return (T) result;
    }

    /**
     * Provides the model to use if no model is found in the
     * component environment.
     *
     * @return The model to use.
     */
    protected AuthenticationModel getDefaultAuthenticationModel() { return NullAuthenticationModel.getInstance(); }

    /**
     * Returns false, and sets the 304 status, if the request specifies the
     * <code>If-Modified-Since</code> header and that date is later then the argument.
     *
     * @param request The request we will check headers for.
     * @param response The response that will have the 304 code if necessary.
     * @param modified The date the document is changed, in epoch time.
     *
     * @return True if the servlet should continue processing the request, false if not.
     */
    protected static boolean checkNotModified(HttpServletRequest request, HttpServletResponse response, long modified) {

        final String ifModifiedSince = request.getHeader("If-Modified-Since");
        if (ifModifiedSince != null) {
            long lastAccessTime = 0;
            try {
                final Date parsedAccessTime = ((DateFormat) RFC_822.clone()).parse(ifModifiedSince);
                lastAccessTime = parsedAccessTime.getTime();
            }
            // The above line will throw if incorrect format, we then
            // treat the header as the epoch.
            catch (ParseException pe) {}

            // Signals that no data was added, thus optimal response.
            if (lastAccessTime > modified) {
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                return false;
            }
        }

        return true;
    }

    /**
     * Gets an entire posted JSON object.
     *
     * @param request The request with the posted value.
     * @param schema The schema that the JSON should validate to. You can pass null.
     *
     * @return The parsed JSON.
     *
     * @throws InvalidJSONException If the JSON does not parse.
     * @throws IncorrectJSONException If the JSON validates, but to the wrong object.
     * @throws IOException If reading from the stream fails.
     * @throws ServletException If creating the stream fails.
     */
    protected JSONItem getPOSTAsJSON(HttpServletRequest request, JSONSchema schema) throws IOException, ServletException {

        final InputStreamReader reader = new InputStreamReader(request.getInputStream(), getCharacterEncoding(request));
        final JSONItem root;
        try {
            // Parse and optimize the object for REST operations.
            root = Utilities.parse(reader);
            if (root == null) {
                throw new InvalidJSONException(POST);
            }

            // Are we validating? Let it throw.
            if (schema != null) {
                final JournalingSchemaHandler violations = new JournalingSchemaHandler();
                schema.validate(violations, root);
                final Iterator<String> errors = violations.violations();
                // This raises the error if it had it.
                if (errors.hasNext()) {
                    throw new IncorrectJSONException(POST, errors.next());
                }
            }
        }
        // Had a problem.
        catch (JSONException e) {
            throw new InvalidJSONException(POST, e);
        } finally {
            IO.close(reader);
        }

        return root;
    }

    /**
     * Returns the content type (stripped of parameters).
     * If the content type is not present null is returned.
     * 
     * @param request The request to get the content type for.
     * @return The content type stripped of parameters such
     * as charset.
     */
    protected static String getContentType(HttpServletRequest request) {

        String contentType = request.getContentType();
        // Might be null.
        if (contentType != null) {
            final int parmsIndex = contentType.indexOf(';');
            // If there is more content than just a content type, do some manipulation.
            if (parmsIndex > 0) {
                contentType = contentType.substring(0, parmsIndex).trim();
            }
        }

        return contentType;
    }

    /**
     * Emits a boolean value based on the output type. When dealing with output formats that
     * are not self-describing like JSON and HTML, constants need to be emitted.
     * 
     * @param request The request to get hints about output.
     * @param response The response where we need to put the value.
     * @param result The value we need to write.
     */
    protected void doBooleanResponse(HttpServletRequest request, HttpServletResponse response, boolean result) throws IOException, ServletException {
        // Let our default method figure out how to write errors.
        final Output output = getOutputMethod(request, getDefaultOutputMethod());
        // Now if there is tag-based output, we can apply the proper encoding.
        final String encoding = getOutputEncoding(request, "UTF-8");
        response.setContentType(output.getMIMEType());

        // Now switch on how we should encode the boolean value.
        final Writer out = new OutputStreamWriter(response.getOutputStream(), encoding);
        switch (output) {
            case XML:
                out.write("<result>");
                out.write(result ? "true" : "false");
                out.write("</result>");
                break;
            case HTML:
                out.write(result ? "true" : "false");
                break;
            case JSONP:
                final String callback = getCallback(request, "callback", true);
                out.write(callback);
                out.write('(');
            case JSON:
                out.write("{\"result\":");
                out.write(result ? "true}" : "false}");
                if (output == Output.JSONP) {
                    out.write(')');
                }
                break;
        }
        out.flush();
    }

    /**
     * <p>Pulls the encoding to use for POST requests.</p>
     * 
     * @param request The request to query.
     * @return The encoding on the request or {@link #getDefaultCharacterEncoding()}.
     */
    protected String getCharacterEncoding(HttpServletRequest request) {

        String encoding = request.getCharacterEncoding();
        // Relatively common for POST's to NOT have the encoding on the request header.
        // So we just normalize it to the sane default of ISO-8859-1.
        if (encoding == null) {
            encoding = getDefaultCharacterEncoding();
        }

        return encoding;
    }

    /**
     * <p>POST's (and other non-GET requests) often are default-encoded when they
     * do not specify the encoding. We need to read these in some default. Since it doesn't
     * matter if we lose the post (StandardCharset.ISO-8859-1 is lossless) we default to that.
     * You can override this method to allow for different behavior, perhaps UTF-8 if your
     * high traffic clients support it to lower the chance of data loss.</p>
     *
     * @return The default character encoding when requester's don't specify.
     */
    protected String getDefaultCharacterEncoding() {
        return "ISO-8859-1";
    }

    /**
     * Uses the underlying security model to instantiate a proxy. If a security
     * model is used, a proxy that supports the model is used, otherwise a
     * universal proxy (not supporting any models) is used.
     *
     * @return A {@link HttpInteraction} instance that should be passed
     * to {@link AbstractProxyServlet}.
     */
    protected HttpInteraction proxy() {
        return (this.m_authenticationModel != null) ? this.m_authenticationModel.proxy() : new DefaultHttpInteraction();
    }

    /**
     * Reads a boolean value from an init parameter. Returns null
     * if the parameter as read could not be properly converted.
     *
     * @param config The configuration holding the init parameters.
     * @param parameter The parameter to check.
     * @param defaultValue If the parameter is not set, use this as the value.
     * @return The parameter as cast to a boolean or <code>defaultValue</code>
     * if the parameter is missing, or null if it can't be cast.
     */
    protected Boolean getBoolean(ServletConfig config, String parameter, Boolean defaultValue) {

        final String value = config.getInitParameter(parameter);
        if (value != null) {
            final String token = value.trim();
            if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("1")) {
                return true;
            } else if (token.equalsIgnoreCase("false") || token.equalsIgnoreCase("0")) {
                return false;
            } else {
                return null;
            }
        }

        return defaultValue;
    }
}
