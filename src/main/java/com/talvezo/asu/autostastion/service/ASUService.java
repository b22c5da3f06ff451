/*
 * Wraps a JSON-over-HTTP ticketing and cash server for an Android client. Each public call builds
 * a request object, turns it into a value map, sends it through the injected REST client and
 * unwraps the reply, so callers get either a result or null, with lastError set on failure. One
 * login session is shared by all calls: startSession stores the lhash and station data, and
 * startSessionIfRequired repeats the login once two minutes pass without a successful reply. Every
 * request carries an id made of the fiscal number plus a counter that rises after each answered
 * call. switchServer retargets the client and logs in again, and one list of operations is cached
 * per server in a local table.
 */
package com.talvezo.asu.autostastion.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.Logger1;
import com.talvezo.amrm.autostation.Structures.BalanceStructure;
import com.talvezo.amrm.autostation.db.CacheRecord;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.talvezo.asu.autostastion.objects.replays.BuyTicketReplay;
import com.talvezo.asu.autostastion.objects.replays.DepartureListReplay;
import com.talvezo.asu.autostastion.objects.replays.EditBillStatusReplay;
import com.talvezo.asu.autostastion.objects.replays.ErrorReply;
import com.talvezo.asu.autostastion.objects.replays.FiscalStatusReplay;
import com.talvezo.asu.autostastion.objects.replays.LoginReplay;
import com.talvezo.asu.autostastion.objects.replays.OperationListReplay;
import com.talvezo.asu.autostastion.objects.replays.OperationReplay;
import com.talvezo.asu.autostastion.objects.replays.PointListReplay;
import com.talvezo.asu.autostastion.objects.replays.ReturnTicketReplay;
import com.talvezo.asu.autostastion.objects.replays.TripBillReplay;
import com.talvezo.asu.autostastion.objects.replays.TripDescriptionReplay;
import com.talvezo.asu.autostastion.objects.requests.BuyTicketRequest;
import com.talvezo.asu.autostastion.objects.requests.ChangeStatusTribBillRequest;
import com.talvezo.asu.autostastion.objects.requests.GetDepartureListRequest;
import com.talvezo.asu.autostastion.objects.requests.GetListOperationsRequest;
import com.talvezo.asu.autostastion.objects.requests.GetListVariousOperationsRequest;
import com.talvezo.asu.autostastion.objects.requests.GetStateRequest;
import com.talvezo.asu.autostastion.objects.requests.GetTripDescriptionRequest;
import com.talvezo.asu.autostastion.objects.requests.ListPointsRequest;
import com.talvezo.asu.autostastion.objects.requests.LoginRequest;
import com.talvezo.asu.autostastion.objects.requests.OperationRequest;
import com.talvezo.asu.autostastion.objects.requests.PrintReportRequest;
import com.talvezo.asu.autostastion.objects.requests.RegisterVoucherRequest;
import com.talvezo.asu.autostastion.objects.requests.ReturnTicketRequest;
import com.talvezo.asu.autostastion.objects.requests.TripBillRequest;
import com.talvezo.asu.autostastion.objects.requests.VariousOperationRequest;
import com.talvezo.asu.autostastion.objects.structures.BillStatusStructure;
import com.talvezo.asu.autostastion.objects.structures.ReturnStructure;
import com.talvezo.asu.autostastion.objects.structures.TicketBuyReplayStructure;
import com.talvezo.asu.autostastion.objects.structures.TicketBuyStructure;
import com.talvezo.asu.autostastion.objects.structures.TripBillStructure;
import com.talvezo.asu.autostastion.objects.structures.TripListStructure;
import com.talvezo.asu.autostastion.support.TweakedGsonHttpMessageConverter;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * One instance per application context, so the session flag, token, counter, station and last
 * error are shared by every caller. No method here synchronizes, so this shared state stays
 * consistent only when calls are made one after another.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ASUService {

	private static final String TAG = "com.talvezo.asu.autostastion.service.ASUService";
	@Bean
	ASURestServiceInterceptor restServiceInterceptor;
	/**
	 * Session idle limit in milliseconds, compared with differences of Date.getTime values: 120000
	 * ms is two minutes.
	 */
	private static Long									sessionExpirationTimeCheck	= 120000L;
	/**
	 * Generated REST client. setTemplateHandlers gives it its root URL and RestTemplate, and
	 * switchServer sets its root URL again.
	 */
	@RestService
	public ASURestService								asuRestService;
	/**
	 * URL holds the current server address and starts empty. lhash is the session token from the
	 * last successful login; it is sent as a request field and also as a cookie.
	 */
	String URL = "", lhash;
	/**
	 * login, password and fiscaNumber go into the login request, and fiscaNumber also prefixes
	 * every request id from getRequestId. StationCode and StationName come from the login reply
	 * unless a server record overrides them.
	 */
	String                                              password, login, fiscaNumber, employee_code, StationCode, StationName;
	/**
	 * Request counter. It starts at 110 in the constructor and grows by one for each call that
	 * gets a reply.
	 */
	Long                                                id;
	/**
	 * True only after a login reply without error. It is cleared by setURL, by switchServer, at
	 * the start of every login attempt, and on expiry in startSessionIfRequired.
	 */
	Boolean                                             sessionInProgress;
	/**
	 * Time of the last successful reply. It stays null until the first one, and while it is null
	 * startSessionIfRequired never expires the session.
	 */
	Date                                                lastSessionCheck;
	/**
	 * Holds only the latest failure; each failing call replaces it rather than adding to it.
	 */
	ErrorReply                                          lastError;
	/**
	 * Lower-case-with-underscores naming. The same instance logs requests and replies and also
	 * writes and reads cached replies, so a stored entry parses back only while this policy is
	 * unchanged.
	 */
	Gson                                                gson;
	/**
	 * Given to the RestTemplate in setTemplateHandlers, so HTTP error statuses are handled by it
	 * rather than by the template's default handler.
	 */
	ASURestResponceErrorHandler                         templateResponceErrorHandler = new ASURestResponceErrorHandler();
	/**
	 * Station directory keyed by code. switchServer uses it to check that an override station
	 * exists and to read that station's name.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class, model = PointRecord.class)
	RuntimeExceptionDao<PointRecord, String>            pointDb;
	@Bean
	Logger1                                             logger1;
	/**
	 * Cached replies, looked up by the requestData and serverId pair built in cacheKey.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class, model = CacheRecord.class)
	RuntimeExceptionDao<CacheRecord, Integer>           cacheDao;
	public  static String FILENAME = "ASU_SESSION";


	/**
	 * The session starts closed and the counter at 110. An empty ErrorReply is created so
	 * getLastError has an object to return before any call has failed.
	 */
	public ASUService() {
		sessionInProgress = false;
		// The same naming policy is used whenever a reply is written to the cache and whenever a
		// cached reply is read back.
		gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
		setId(110L);
		lastError = new ErrorReply();

		Log.d(TAG, "Constructor complete");
	}

	/**
	 * Runs after injection because restServiceInterceptor and asuRestService are still unset in
	 * the constructor. It builds the RestTemplate with the error handler, a form converter and a
	 * Gson converter added after the default converters, a request factory, and an interceptor
	 * list that holds only the injected interceptor.
	 */
	@AfterInject
	void setTemplateHandlers() {
		RestTemplate templ = new RestTemplate();
		templ.setErrorHandler(templateResponceErrorHandler);
		// Use HttpComponentsClient to bypass the HttpUrlConnection bug in
		// Jelly Bean
		if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
			templ.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
			Log.d(TAG,
					"Switching RestTemplate to HttpComponentsClientHttpRequestFactory because of bug in Jelly_Bean");
		}
		templ.getMessageConverters().add(new FormHttpMessageConverter());
		templ.getMessageConverters().add(new TweakedGsonHttpMessageConverter());
		 // The buffering wrapper keeps each response body in memory, so more than one reader, such
		 // as an interceptor and then a converter, can consume it. Because it is set last, this
		 // factory is the one in use on every SDK version.
		 templ.setRequestFactory(new BufferingClientHttpRequestFactory(new HttpComponentsClientHttpRequestFactory()));
		List<ClientHttpRequestInterceptor>  interceptors = new ArrayList<ClientHttpRequestInterceptor>();
		interceptors.add(restServiceInterceptor);
		templ.setInterceptors(interceptors);

		// URL still has its empty initial value here; a real root URL is set only later, by
		// switchServer.
		asuRestService.setRootUrl(URL);
		asuRestService.setRestTemplate(templ);
	}

	/**
	 * Reports only whether an active network entry exists. It does not check isConnected, so a
	 * network that is still connecting counts as available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null)
			return false;
		else
			return true;
	}

	public ErrorReply getLastError() {
		return lastError;
	}

	/**
	 * Returns the stored flag without checking expiry; startSessionIfRequired is the method that
	 * applies the two-minute rule.
	 */
	public Boolean getSessionInProgress() {
		return sessionInProgress;
	}

	/**
	 * Id of the server record in use. It is -1 until switchServer runs, and it forms part of every
	 * cache key, so cached replies are kept per server.
	 */
	Integer currentServerId = -1;

	/**
	 * The address and credentials are stored before startSession because the login reads them.
	 * sessionInProgress is cleared first so that startSession really logs in instead of reusing
	 * the old session. startSession catches transport failures, so a failed login still leaves the
	 * new server selected, with the flag false and lastError set. The employee code is set to the
	 * login name here, just as the login handler does.
	 */
	public void switchServer(ServerRecord server) throws Exception {
		logger1.log(TAG, "Switching server to:" + server.url);
		setURL(server.url);
		setLogin(server.login);
		setPassword(server.password);
		setEmployee_code(server.login);
		currentServerId = server._id;
		asuRestService.setRootUrl(server.url);
		sessionInProgress = false;
		startSession();
		// The station override runs after the login because a successful login overwrites
		// StationCode and StationName from its reply; an override applied earlier would be lost.
		// The override is applied only when the code is a known point id, so queryForId below
		// finds a record to take the name from.
		if(server.defaultFromStation != null && !server.defaultFromStation.equals(getStationCode()))
		{
			if(pointDb.idExists(server.defaultFromStation))
			{
				Log.i(TAG,"Detected override of default station, changing it to "+ server.defaultFromStation);
				logger1.log(TAG,"Detected override of default station, changing it to "+ server.defaultFromStation);
				StationCode  = server.defaultFromStation;
			 	StationName  =pointDb.queryForId(getStationCode()).name;
			}
		}


	}



	/**
	 * Only stores the address and closes the session. It leaves the REST client's root URL
	 * unchanged; switchServer sets that itself.
	 */
	public void setURL(String URL) {


			this.URL = URL;

		sessionInProgress = false;

	}

	public String getLhash() {
		return lhash;
	}

	public void setLhash(String lhash) {
		this.lhash = lhash;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Example: fiscal number "123" and id 110 give "123-110". fiscaNumber must already be set,
	 * because concat is called on it.
	 */
	public String getRequestId() {
		return getFiscaNumber().concat("-").concat(id.toString());
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
			this.login = login;

	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {

			this.password = password;

	}

	public String getFiscaNumber() {
		return fiscaNumber;
	}

	public void setFiscaNumber(String fiscaNumber) {
			this.fiscaNumber = fiscaNumber;

	}

	public String
	getEmployee_code() {
		return employee_code;
	}

	public void setEmployee_code(String employee_code) {
			this.employee_code = employee_code;

	}

	/**
	 * Called once for each call that receives a reply, whether or not the reply carries an error.
	 * A call that throws before any reply leaves the id unchanged, so the next request reuses it.
	 */
	public void incrementId() {

		setId(getId() + 1);
		Log.d(TAG, "Incrementing ID, curent value:" + getId());
	}

	/**
	 * Logs in with the stored credentials only when no session is open. An open session is reused
	 * here even if it has gone stale; detecting that is left to startSessionIfRequired.
	 */
	public void startSession()
			throws Exception {
		if(!sessionInProgress)
		{
			startSession(getLogin(), getPassword(), getFiscaNumber());
		}
	}

	/**
	 * Example: lastSessionCheck is at 1000000 ms and now is 1130000 ms. The gap of 130000 is more
	 * than 120000, so the flag is cleared and a new login is made. With a gap of exactly 120000
	 * the session is kept. The return value is the flag after any login, so false means the login
	 * failed and lastError says why.
	 */
	public boolean startSessionIfRequired()
			throws Exception {
		if (lastSessionCheck != null && ((new Date()).getTime() - lastSessionCheck.getTime() > sessionExpirationTimeCheck)) {
			sessionInProgress = false;
		}
		if (sessionInProgress)
			return true;
		else {
			startSession();
			return sessionInProgress;
		}
	}

	/**
	 * Unlike the other calls, this one returns null when no session is open instead of logging in.
	 * Every balance field must be non-null, because each is unboxed to float. The amount is sent
	 * negated: 50.0 goes out as -50.0.
	 */
	public OperationReplay makeOperation(String code, Float amount,
										 String comment, String outerNumber, BalanceStructure balance)
			throws Exception {
		if (!sessionInProgress)
			return null;
		// The request is built before the session check inside the try block, so the lines below
		// may need to replace its id and lhash.
		OperationRequest request = new OperationRequest(getRequestId(),
				getLhash(), outerNumber, code, amount * -1.0F, comment,
				false, balance.getBalance_begin().floatValue(), balance.getBalance_end().floatValue(),
				balance.getIncome().floatValue(), balance.getOutgo().floatValue(), balance.getPayment().floatValue(),
				balance.getWithdrawal().floatValue());
		Log.d(TAG, "Requesting Operation");
		Log.d(TAG, "request"+gson.toJson(request.getValueMap()));
		logger1.log(TAG, "Requesting Operation:" + gson.toJson(request.getValueMap()));
		OperationReplay replay = null;
		try {
			// A re-login here gives the request the new lhash and id.
			startSessionIfRequired();
			request.setId(getRequestId());
			request.setlhash(getLhash());
			replay = asuRestService.makeOperation(request.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setMessage("Помилка при виконанні операції: "
					+ e.getMessage());
			return null;
		}
		// Reached only after a reply has arrived, so the counter moves on even when the reply
		// carries an error.
		incrementId();
		Log.d(TAG, "Got Response");
		// An error reply is stored in lastError and the method returns null. Callers can tell this
		// null apart from the no-session null only through lastError.
		if (replay.getError() == null) {
			Log.d(TAG, "Response: " + gson.toJson(replay));
			logger1.log(TAG, "Operation sucessfully");
			lastSessionCheck = new Date();
		} else {
			lastError = replay.getError();
			Log.d(TAG, "Operation error replay: " + gson.toJson(lastError));

			Log.i(TAG, "Operation not done");
			logger1.log(TAG, "Operation failed: unknown");
			replay = null;

		}
		return replay;
	}

	/**
	 * The flag is cleared first, so a failed attempt leaves no open session even if one was open
	 * before. The login request uses the bare counter as its id, not the fiscal-number form from
	 * getRequestId. On a transport exception the method sets lastError and returns without
	 * throwing and without advancing the counter.
	 */
	public void startSession(String login, String password, String fiscaNumber)
			throws Exception {
		sessionInProgress = false;
		logger1.log(TAG, "Starting new Session to " + this.URL);
		setLogin(login);
		setPassword(password);
		setFiscaNumber(fiscaNumber);
		LoginRequest loginRequest = new LoginRequest(id.toString(),
				getLogin(), getPassword(), getFiscaNumber());
		LoginReplay replay = null;
		Log.d(TAG, "Requesting Login: " + getLogin());
		try {
			replay = asuRestService.Login(loginRequest.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setMessage("Помилка початку сесії: " + e.getMessage());
			logger1.logE(TAG, "Start session:" + e.getMessage());
			return;
		}
		incrementId();
		Log.d(TAG, "Login response Deserialization complete");
		// On success the token is stored in the field and also set as the "lhash" cookie on the
		// REST client, and the station is taken from the reply's bs entry. The second
		// setEmployee_code call runs last, so employee_code ends up as the login name.
		if (replay.getError() == null) {
			sessionInProgress = true;
			lastSessionCheck = new Date();
			setLhash(replay.getResult().getLhash());
			asuRestService.setCookie("lhash", replay.getResult().getLhash());
			setEmployee_code(replay.getResult().getEmployee_code());
			setEmployee_code(getLogin());
			StationCode = replay.getResult().getBs().code;
			StationName = replay.getResult().getBs().name;
			Log.i(TAG, "Session started");
			logger1.log(TAG, "Session established");
		} else {
			lastError = replay.getError();
			Log.d(TAG, "Login error replay: " + gson.toJson(lastError));
			Log.i(TAG, "Login refused");
			logger1.logE(TAG, "Session not established, Result:" + gson.toJson(lastError));
		}

	}

	/**
	 * Returns null in three cases: when no session can be opened, on a transport failure
	 * (lastError then gets code 9999999 and no message), or on an error reply.
	 */
	public PointListReplay getPointList() throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}

		ListPointsRequest pointsRequest = new ListPointsRequest(getRequestId(),
				getLhash());

		Log.d(TAG, "Request Point List");
		Log.d(TAG, "Request attributes: " + gson.toJson(pointsRequest.getValueMap()));
		PointListReplay replay = null;
		try {
			replay = asuRestService.getPointList(pointsRequest.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			return null;
		}
		incrementId();
		Log.d(TAG, "Point list obtained");
		Log.d(TAG, "JSON: " + gson.toJson(replay));
		if (replay.getError() == null) {
			Log.d(TAG, "Ponts deserialised succesfull");
			lastSessionCheck = new Date();
		} else {
			lastError = replay.getError();
			Log.d(TAG, "Pont list error replay: " + gson.toJson(lastError));

			Log.i(TAG, "Point list fetch fail");
			replay = null;

		}
		return replay;
	}

	/**
	 * Unlike getPointList, this returns an error reply as it is rather than as null, so callers
	 * must check getError. Only a missing session or a transport failure gives null.
	 */
	public OperationListReplay getListOperations() throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}

		GetListOperationsRequest request = new GetListOperationsRequest(getRequestId(), getLhash());

		Log.d(TAG, "Request Operations List");
		Log.d(TAG, "Request attributes: " + gson.toJson(request.getValueMap()));
		OperationListReplay replay = null;
		try {
			replay = asuRestService.getListOperations(request.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			return replay;
		}
		incrementId();
		Log.d(TAG, "Operations list obtained");
		Log.d(TAG, "JSON: " + gson.toJson(replay));
		if (replay.getError() == null) {
			Log.d(TAG, "OperationList deserialised succesfull");
			lastSessionCheck = new Date();
		} else {
			lastError = replay.getError();
			Log.d(TAG, "OperationList error replay: " + gson.toJson(lastError));
			Log.i(TAG, "OperationList fetch fail");
		}
		return replay;
	}

	/**
	 * With cached true, the record stored under CACHE_KEY for the current server is returned
	 * without logging in and without incrementing the id.
	 */
	public OperationListReplay getListVariousOperations(Boolean cached) throws Exception {
		// The request is built before the cache lookup and before any login, so its id and lhash
		// are set again after startSessionIfRequired. A cache hit returns without the session
		// check, without advancing the counter and without updating lastSessionCheck.
		String CACHE_KEY = "VariousOperations";
		GetListVariousOperationsRequest request = new GetListVariousOperationsRequest(getRequestId(), getLhash());
		OperationListReplay replay = null;
		if(cached)
		{
			Log.d(TAG, "Seeking cache for " + CACHE_KEY);
			// The lookup matches both requestData and serverId, so a record cached for another
			// server is never returned. When several records match, the first one is used.
			List<CacheRecord> cacheList= cacheDao.queryForFieldValuesArgs(cacheKey(CACHE_KEY));
			if(!cacheList.isEmpty())
			{
				Log.d(TAG, "Found cached record - using it");
				logger1.log(TAG,"Using cached record for "+CACHE_KEY);
				CacheRecord record = cacheList.get(0);
				replay = gson.fromJson(record.replayData,OperationListReplay.class);
				return replay;
			}

		}
		// If the login fails, null is returned and the cache is left untouched.
		if (!startSessionIfRequired()) {
			return null;
		}
		// A login just made gives the request its lhash and id.
		request.setId(getRequestId());
		request.setlhash(getLhash());
		Log.d(TAG, "Request VariousOperations List");
		Log.d(TAG, "Request attributes: " + gson.toJson(request.getValueMap()));
		try {
			replay = asuRestService.getListVariousOperations(request.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			return replay;
		}
		incrementId();
		Log.d(TAG, "VariousOperations list obtained");
		// The reply is serialized once, and that same text is both logged and stored. The cached
		// path later parses exactly this JSON with the same Gson instance.
		String cache = gson.toJson(replay);
		Log.d(TAG, "JSON: " + cache);

		// Error replies are returned to the caller but never cached, so a list cached earlier
		// stays in place.
		if (replay.getError() == null) {
			Log.d(TAG, "VariousOperationList deserialised succesfull");
			CacheRecord cacheRecord = new CacheRecord();
			cacheRecord.requestData = CACHE_KEY;
			cacheRecord.replayData = cache;
			cacheRecord.serverId = currentServerId;
			// A refresh replaces the list cached before for this server; a second row for the key
			// breaks the unique index.
			cacheDao.delete(cacheDao.queryForFieldValuesArgs(cacheKey(CACHE_KEY)));
			cacheDao.create(cacheRecord);
			Log.d(TAG, "Updating cache for " +  CACHE_KEY);
			lastSessionCheck = new Date();
		} else {
			lastError = replay.getError();
			Log.d(TAG, "VariousOperationList error replay: " + gson.toJson(lastError));
			Log.i(TAG, "VariousOperationList fetch fail");
		}
		return replay;
	}

	/**
	 * The map keys must match CacheRecord's column names, because queryForFieldValuesArgs matches
	 * columns by these keys. Before any switchServer, currentServerId is -1, so the key uses -1.
	 */
	private Map<String, Object> cacheKey(String requestData) {
		Map<String, Object> key = new HashMap<String, Object>();
		key.put("requestData", requestData);
		key.put("serverId", currentServerId);
		return key;
	}

	/**
	 * Unlike makeOperation, this logs in when needed and sends the amount unchanged; every request
	 * also carries the fixed arguments false, true and 1. The request is built after the session
	 * check, so its id and lhash are already current. A transport failure sets lastError with the
	 * same message prefix that a failed login uses.
	 */
	public OperationReplay makeVariousOperation(String code, Float amount, String comment, String outerNumber)
			throws Exception {
		if (!startSessionIfRequired())
			return null;
		VariousOperationRequest request = new VariousOperationRequest(getRequestId(),
				getLhash(), outerNumber, code, amount, comment,
				false, true, 1);
		Log.d(TAG, "Requesting VariousOperation");
		Log.d(TAG, "request"+gson.toJson(request.getValueMap()));
		logger1.log(TAG, "Requesting VariousOperation:" + gson.toJson(request.getValueMap()));
		OperationReplay replay = null;
		try {
			replay = asuRestService.makeVariousOperation(request.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setMessage("Помилка початку сесії: "
					+ e.getMessage());
			return null;
		}
		incrementId();
		Log.d(TAG, "Got Response");
		if (replay.getError() == null) {
			Log.d(TAG, "Response: " + gson.toJson(replay));
			logger1.log(TAG, "Operation sucessfully");
			lastSessionCheck = new Date();
		} else {
			lastError = replay.getError();
			Log.d(TAG, "Operation error replay: " + gson.toJson(lastError));

			Log.i(TAG, "Operation not done");
			logger1.log(TAG, "Operation failed: unknown");
			replay = null;

		}
		return replay;
	}
	/**
	 * As in getListOperations, an error reply is returned rather than null, with lastError set.
	 * Null means only that no session could be opened or that the transport failed.
	 */
	public FiscalStatusReplay getState()
			throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}

		GetStateRequest request = new GetStateRequest(getRequestId(),
				getLhash());

		Log.d(TAG, "Request GetState");
		Log.d(TAG, "Request attributes: " + gson.toJson(request.getValueMap()));
		FiscalStatusReplay replay = null;
		try {
			replay = asuRestService.getState(request.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			return replay;
		}
		incrementId();
		Log.d(TAG, "State obtained");
		Log.d(TAG, "JSON: " + gson.toJson(replay));
		if (replay.getError() == null) {
			Log.d(TAG, "OperationList deserialised succesfull");
			lastSessionCheck = new Date();
		} else {
			lastError = replay.getError();
			Log.d(TAG, "getState error replay: " + gson.toJson(lastError));

			Log.i(TAG, "getState fetch fail");

		}
		return replay;
	}

	/**
	 * An error reply is returned as it is, with lastError set, rather than turned into null. A
	 * missing session or a transport failure returns null.
	 */
	public FiscalStatusReplay printReport(String reportType, BalanceStructure balance)
			throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}

		// Each balance value is narrowed to float. All six must be non-null.
		PrintReportRequest request = new PrintReportRequest(getRequestId(),
				getLhash(), reportType, balance.getBalance_begin().floatValue(),
				balance.getBalance_end().floatValue(), balance.getIncome().floatValue(),
				balance.getOutgo().floatValue(), balance.getPayment().floatValue(),
				balance.getWithdrawal().floatValue());

		Log.d(TAG, "Request PrintReport");
		Log.d(TAG, "Request attributes: " + gson.toJson(request.getValueMap()));
		FiscalStatusReplay replay = null;
		try {
			replay = asuRestService.getState(request.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			return null;
		}
		incrementId();
		Log.d(TAG, "State obtained");
		Log.d(TAG, "JSON: " + gson.toJson(replay));
		if (replay.getError() == null) {
			Log.d(TAG, "PrintReport deserialised succesfull");
			lastSessionCheck = new Date();
		} else {
			lastError = replay.getError();
			Log.d(TAG, "getState error replay: " + gson.toJson(lastError));

			Log.i(TAG, "getState fetch fail");

		}
		return replay;
	}

	/**
	 * Returns only the trip taken from the reply's result. An error reply, a transport failure or
	 * a missing session each give null, and lastError tells them apart.
	 */
	public TripDescriptionReplay.TripDescription getTripDescription(String tripNumber, Date date, String fromCode)
			throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}

		GetTripDescriptionRequest tripDescriptionRequest = new GetTripDescriptionRequest(
				getRequestId(), getLhash(), tripNumber, date, fromCode);

		Log.d(TAG, "Requesting Trip description");
		Log.d(TAG,
				"Request attributes:" + gson.toJson(tripDescriptionRequest.getValueMap()));
		logger1.log(TAG, "Request TripDescription:" + gson.toJson(tripDescriptionRequest.getValueMap()));
		TripDescriptionReplay tripDescriptionReplay = null;
		try {
			tripDescriptionReplay = asuRestService
					.getTripDescription(tripDescriptionRequest.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			return null;
		}
		incrementId();
		Log.d(TAG, "Trip description obtained");
		TripDescriptionReplay.TripDescription result = null;

		if (tripDescriptionReplay.getError() == null) {
			lastSessionCheck = new Date();
			result = tripDescriptionReplay.getResult().getTrip();
		} else {
			lastError = tripDescriptionReplay.getError();
			Log.d(TAG,
					"Trip description error replay: "
							+ gson.toJson(lastError));
			Log.i(TAG, "Trip description fetch fail");
			return null;
		}
		return result;
	}
	/**
	 * The station and bill-status filters are passed unchanged. The shorter overloads below pass
	 * empty strings for the stations they do not filter on.
	 */
	public TripListStructure getTripList(Date beginTs, Date endTs, Integer limit, String fromStation, String toStation, String billType)	throws Exception {
		if (!startSessionIfRequired()) {

			return null;
		}

		GetDepartureListRequest rejList = new GetDepartureListRequest(getRequestId(), getLhash(),beginTs,endTs,limit);
		rejList.setFromCode(fromStation);
		rejList.setToCode(toStation);
		rejList.setBillStatus(billType);
		Log.d(TAG, "Requesting Departure list");
		Log.d(TAG, "Request attributes:" + gson.toJson(rejList.getValueMap()));
		logger1.log(TAG, "Request TripList:" + gson.toJson(rejList.getValueMap()));
		DepartureListReplay departureListReplay = null;
		TripListStructure result = null;
		try {
			departureListReplay =   asuRestService.getDepartureTripList(rejList.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			return null;
		}
		Log.d(TAG, "Get response: " + gson.toJson(departureListReplay));
		incrementId();

		Log.d(TAG, "Departure List Obtained");
		// The whole result structure of the reply is returned; an error reply gives null.
		if (departureListReplay.getError() == null) {
			lastSessionCheck = new Date();
			result = departureListReplay.getResult();

		} else {
			lastError = departureListReplay.getError();
			Log.d(TAG, "Departure error replay: " + gson.toJson(lastError));
			Log.i(TAG, "Departure List fetch fail");
			return null;
		}
		return result;
	}
	/**
	 * The window starts now, so departures before the current time are left out. No station filter
	 * is applied, and only bills in the sellingBills status are requested.
	 */
	public TripListStructure getTripList(Date endTs, Integer limit)
			throws Exception {
		return getTripList(new Date(), endTs, limit,"", "", BillStatusStructure.sellingBills);
	}
	/**
	 * Same as the overload above, but filtering by destination station only.
	 */
	public TripListStructure getTripList(Date endTs, String toStation, Integer limit)
			throws Exception {
		return getTripList(new Date(), endTs, limit, "", toStation, BillStatusStructure.sellingBills);
	}
	/**
	 * Builds a cash sale of exactly one ticket. bType, bBaggage and bNumber describe that ticket,
	 * and sellToBlocked is passed through unchanged. On success the tickets from the reply's
	 * result are returned; any failure gives null, with lastError set.
	 */
	public TicketBuyReplayStructure buyTicket(String tripNumber, String date, String fromCode,String toCode,
											  String bType, String bNumber, Integer bBaggage, Boolean sellToBlocked) throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}
		BuyTicketRequest buyTicketRequest = new BuyTicketRequest(getRequestId(), getLhash());
		buyTicketRequest.setCash(true);
		buyTicketRequest.setDate(date);
		buyTicketRequest.setFromCode(fromCode);
		buyTicketRequest.setToCode(toCode);
		buyTicketRequest.setTripNumber(tripNumber);
		buyTicketRequest.setSellToBlocked(sellToBlocked);
		ArrayList<TicketBuyStructure> tkn = new ArrayList<>();
		TicketBuyStructure ticket = new TicketBuyStructure();
		ticket.setType(bType);
		ticket.setBagage(bBaggage);
		ticket.setOuterNumber(bNumber);
		tkn.add(ticket);
		buyTicketRequest.setTkn(tkn);
		Log.d(TAG,
				"Request attributes:" + gson.toJson(buyTicketRequest.getValueMap()));
		logger1.log(TAG, "Request sellTicket:" + gson.toJson(buyTicketRequest.getValueMap()));
		BuyTicketReplay replay = null;
		try {
			replay = asuRestService.buyTicket(buyTicketRequest.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			// A transport failure is also written to logger1, so it shows up in the application
			// log as well as in logcat.
			logger1.log(TAG,e.getMessage());
			return null;
		}
		Log.d(TAG, "Get response: " + gson.toJson(replay));
		incrementId();
		Log.d(TAG,
				"Converted:" + gson.toJson(replay));
		Log.d(TAG, "Ticked buy request sended");

		TicketBuyReplayStructure result = null;
		if (replay.getError() == null) {
			logger1.log(TAG, "Ticket selled succesfully");
			lastSessionCheck = new Date();
			result = replay.getResult().getTickets();
		} else {
			lastError = replay.getError();
			Log.d(TAG,
					"BuyTicket error replay: " + gson.toJson(lastError));
			logger1.logE(TAG, "Ticket selled fail:"+ gson.toJson(lastError));
			Log.i(TAG, "BuyTicket fail");
			return null;
		}
		return result;


	}
	/**
	 * commit is passed through unchanged. The reply has the same shape as a ticket purchase, so on
	 * success its tickets are returned.
	 */
	public TicketBuyReplayStructure requestVoucher(String voucherNumber, String documentNumber, Boolean commit) throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}
		RegisterVoucherRequest voucherRequest = new RegisterVoucherRequest(getRequestId(), getLhash(), commit, voucherNumber, documentNumber);
		Log.d(TAG,"Request attributes:" + gson.toJson(voucherRequest.getValueMap()));
		logger1.log(TAG, "Request registerVoucher:" + gson.toJson(voucherRequest.getValueMap()));
		BuyTicketReplay replay = null;
		try {
			replay = asuRestService.voucherTicket(voucherRequest.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			logger1.log(TAG,e.getMessage());
			return null;
		}
		Log.d(TAG, "Get response: " + gson.toJson(replay));
		incrementId();
		Log.d(TAG,"Converted:" + gson.toJson(replay));
		Log.d(TAG, "Voucher request sended");
		TicketBuyReplayStructure result = null;
		if(replay.getError() == null){
			logger1.log(TAG, "Voucher request succesfully");
			lastSessionCheck = new Date();
			result = replay.getResult().getTickets();

		} else {
			lastError = replay.getError();
			Log.d(TAG,"VoucherRequest error replay: " + gson.toJson(lastError));
			logger1.logE(TAG, "VoucherRequest fail:"+ gson.toJson(lastError));
			Log.i(TAG, "VoucherRequest fail");
			return null;
		}
		return result;

	}
	/**
	 * result stays null on every failure path: no session, a transport failure, or an error reply.
	 * lastError is set for the last two.
	 */
	public ReturnStructure returnTicket(String outerNumber, String innerNumber) throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}
		ReturnStructure result = null;
		ReturnTicketRequest request = new ReturnTicketRequest(getRequestId(), getLhash(), outerNumber,innerNumber);
		Log.d(TAG,"Request attributes:" + gson.toJson(request.getValueMap()));
		logger1.log(TAG, "Request returnTicket:" + gson.toJson(request.getValueMap()));
		ReturnTicketReplay replay = null;
		try {
			replay = asuRestService.returnTicket(request.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			logger1.logE(TAG,e.getMessage());
			return result;
		}
		Log.d(TAG, "Get response: " + gson.toJson(replay));
		incrementId();
		Log.d(TAG, "Converted:" + gson.toJson(replay));
		Log.d(TAG, "Ticked return request sended");
		if (replay.getError() == null) {
			logger1.log(TAG, "Ticket returned succesfully");
			lastSessionCheck = new Date();
			result = replay.getResult().getReturning();
		}else{
			lastError = replay.getError();
			Log.e(TAG, "ReturnTicket error replay: " + gson.toJson(lastError));
			logger1.logE(TAG, "Ticket return fail:"+ gson.toJson(lastError));
			Log.i(TAG, "ReturnTicket fail");
		}

		return result;
	}
	/**
	 * A null reply counts as a failure. lastError then becomes a fresh ErrorReply, so it carries
	 * no server error.
	 */
	public TripBillStructure getTripBill(Date date,
												String tripNum)
			throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}

		TripBillRequest billRequest = new TripBillRequest(getRequestId(),
				getLhash(), tripNum, date);

		Log.d(TAG, "Requesting TripBill");
		logger1.log(TAG, "Requesting TripBill:" + gson.toJson(billRequest.getValueMap()));
		Log.d(TAG, "request"+gson.toJson(billRequest.getValueMap()));
		TripBillReplay replay = null;
		try {
			replay = asuRestService.getTripBill(billRequest.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			return null;
		}
		incrementId();
		Log.d(TAG, "Converted to:" + gson.toJson(replay));
		TripBillStructure result = null;
		Log.d(TAG, "Got Response");
		if (replay != null && replay.getError() == null) {
			logger1.log(TAG, "TripBill received");
			lastSessionCheck = new Date();
			result = replay.getResult();

		} else {
			lastError = replay != null ? replay.getError() : new ErrorReply();
			Log.d(TAG, "TripBill error replay: "
					+ gson.toJson(lastError));

			Log.i(TAG, "Trip bill not obtained");
			logger1.log(TAG, "Requesting TripBill failed: unknown");
			return null;

		}
		return result;

	}
	/**
	 * Uses the same request type as getTripBill, but with its method switched to closing the bill.
	 * Success and failure are handled exactly as in getTripBill.
	 */
	public TripBillStructure closeTripBill(Date date,
												String tripNum)
			throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}

		TripBillRequest billRequest = new TripBillRequest(getRequestId(),
				getLhash(), tripNum, date);
		billRequest.setMethod("cshr.close_bill");
		Log.d(TAG, "Requesting CloseBill");
		Log.d(TAG, "request"+gson.toJson(billRequest.getValueMap()));
		logger1.log(TAG, "Requesting CloseBill:" + gson.toJson(billRequest.getValueMap()));
		TripBillReplay replay = null;
		try {
			replay = asuRestService.closeTripBill(billRequest.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			return null;
		}
		Log.d(TAG, "Got Response");
		incrementId();
		Log.d(TAG, "Converted to:" + gson.toJson(replay));
		TripBillStructure result = null;
		if (replay != null && replay.getError() == null) {
			logger1.log(TAG, "CloseBill sucessfully");
			lastSessionCheck = new Date();
			result = replay.getResult();

		} else {
			lastError = replay != null ? replay.getError() : new ErrorReply();
			Log.d(TAG, "TripBill error replay: "
					+ gson.toJson(lastError));

			Log.i(TAG, "Trip bill not closed");
			logger1.log(TAG, "Close TripBill failed: unknown");
			return null;

		}
		return result;

	}
	/**
	 * Success is judged by the reply having a result, not by it lacking an error. On success the
	 * bill status string is returned. The status value "БЛ" and the secret go into every request
	 * unchanged.
	 */
	public String reOpenTripBill(Date date,
										 String tripNum, String secret)
			throws Exception {
		if (!startSessionIfRequired()) {
			return null;
		}

		ChangeStatusTribBillRequest billRequest = new ChangeStatusTribBillRequest(
				getRequestId(), getLhash(), tripNum, date, secret, "БЛ");

		Log.d(TAG, "Requesting OpenBill");
		Log.d(TAG, "request trip " + tripNum);
		logger1.log(TAG, "Requesting OpenBill for trip " + tripNum);
		EditBillStatusReplay replay = null;
		try {
			replay = asuRestService.editBill(billRequest.getValueMap());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			lastError = new ErrorReply();
			lastError.setCode(9999999L);
			return null;
		}
		Log.d(TAG, "Got Response");
		incrementId();
		Log.d(TAG, "Converted to:" + gson.toJson(replay));
		String result = null;
		if (replay == null || replay.getResult() == null) {

			lastError = replay != null ? replay.getError() : new ErrorReply();
			Log.d(TAG, "OpenBill error replay: "
					+ gson.toJson(lastError));

			Log.i(TAG, "Open bill didnt work");
			logger1.log(TAG, "Open TripBill failed: unknown");
			return null;

		} else {
			logger1.log(TAG, "OpenBill sucessfully");
			lastSessionCheck = new Date();
			result = replay.getResult().getBill_status();

		}
		return result;

	}

	/**
	 * Holds the code from the last login reply, or from a switchServer override when that server's
	 * default station exists in pointDb.
	 */
	public String getStationCode() {
		return StationCode;
	}
	public String getStationName() {
		return StationName;
	}


	public void setStationName(String stationName) {

		this.StationName = stationName;
	}
	public void setStationCode(String stationCode) {
		this.StationCode = stationCode;
	}

}
