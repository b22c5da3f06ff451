/*
 * Implements ASURestService on one RestTemplate that posts form maps to rootUrl and reads each
 * reply into the method's return type. The constructor replaces the template's converters and
 * interceptors so that requests are form-encoded and every exchange passes through
 * ASURestServiceInterceptor. Each request method builds fresh headers and an entity, calls
 * exchange on the calling thread, and returns the reply body. Failures from exchange either go to
 * restErrorHandler, and the method then returns null, or are rethrown when no handler is set.
 * Cookies are held in a map here.
 */
package com.talvezo.asu.autostastion.service;

import android.content.Context;

import com.talvezo.asu.autostastion.objects.replays.BuyTicketReplay;
import com.talvezo.asu.autostastion.objects.replays.DepartureListReplay;
import com.talvezo.asu.autostastion.objects.replays.EditBillStatusReplay;
import com.talvezo.asu.autostastion.objects.replays.FiscalStatusReplay;
import com.talvezo.asu.autostastion.objects.replays.LoginReplay;
import com.talvezo.asu.autostastion.objects.replays.OperationListReplay;
import com.talvezo.asu.autostastion.objects.replays.OperationReplay;
import com.talvezo.asu.autostastion.objects.replays.PointListReplay;
import com.talvezo.asu.autostastion.objects.replays.ReturnTicketReplay;
import com.talvezo.asu.autostastion.objects.replays.TripBillReplay;
import com.talvezo.asu.autostastion.objects.replays.TripDescriptionReplay;
import com.talvezo.asu.autostastion.support.TweakedGsonHttpMessageConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class ASURestService_
    implements ASURestService
{

    /**
     * Stays null until setRestErrorHandler is called; while it is null, every request method
     * rethrows Spring client exceptions instead of returning null.
     */
    private RestErrorHandler restErrorHandler;
    /**
     * Created with the object and then reconfigured by the constructor; after setRestTemplate the
     * converters and interceptor only apply if the new template carries them.
     */
    private RestTemplate restTemplate = new RestTemplate();

    /**
     * Backs getCookie and setCookie; a repeated name overwrites the earlier value.
     */
    private HashMap<String, String> availableCookies = new HashMap<String, String>();
    /**
     * Prefix for each request URL; each method appends an empty path, so this is the whole target.
     */
    private String rootUrl = "";

    public ASURestService_(Context context) {
        // Clearing first drops RestTemplate's default converters, so only the two added next are
        // used, form converter first.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new TweakedGsonHttpMessageConverter());
        // A new list is installed before adding, so the interceptor created from context is the
        // only one in the chain.
        restTemplate.setInterceptors(new ArrayList());
        restTemplate.getInterceptors().add(ASURestServiceInterceptor_.getInstance_(context));
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public String getCookie(String key) {
        return availableCookies.get(key);
    }

    public void setCookie(String key, String value) {
        availableCookies.put(key, value);
    }

    /**
     * Comes from RestClientErrorHandling; passing null brings back rethrowing.
     */
    @Override
    public void setRestErrorHandler(RestErrorHandler arg0) {
        this.restErrorHandler = arg0;
    }

    @Override
    public PointListReplay getPointList(MultiValueMap param) {
        try {
            // The path is always empty, so with rootUrl R the request goes to R itself.
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            // Only Accept is set here; the body's content type is left to the form converter when
            // it writes param.
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            // exchange runs the interceptor, writes param with the form converter and reads the
            // reply into PointListReplay with the converter that can produce it.
            ResponseEntity<PointListReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, PointListReplay.class);
            PointListReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            // With a handler the failure is reported and null returned, so callers must check for
            // null; without one it propagates unchanged.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Same flow as getPointList with the reply read as OperationReplay; makeVariousOperation sends
     * the same kind of request and expects the same type, so only the form map tells them apart.
     */
    @Override
    public OperationReplay makeOperation(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<OperationReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, OperationReplay.class);
            OperationReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads its reply into PointListReplay, the type getPointList returns; only the form map
     * separates the two requests.
     */
    @Override
    public PointListReplay printReport(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<PointListReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, PointListReplay.class);
            PointListReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Returns ReturnTicketReplay; a null from a handled failure does not show whether the request
     * reached the server, since exchange can fail after sending.
     */
    @Override
    public ReturnTicketReplay returnTicket(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<ReturnTicketReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, ReturnTicketReplay.class);
            ReturnTicketReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads OperationListReplay, the same type getListVariousOperations uses.
     */
    @Override
    public OperationListReplay getListOperations(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<OperationListReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, OperationListReplay.class);
            OperationListReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads EditBillStatusReplay; without a handler the failure escapes as an unchecked Spring
     * exception, so the compiler does not force callers to catch it.
     */
    @Override
    public EditBillStatusReplay editBill(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<EditBillStatusReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, EditBillStatusReplay.class);
            EditBillStatusReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads FiscalStatusReplay; headers and entity are rebuilt on each call, so nothing carries
     * over from an earlier request.
     */
    @Override
    public FiscalStatusReplay getState(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<FiscalStatusReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, FiscalStatusReplay.class);
            FiscalStatusReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sends the same URL and Accept header and reads the same reply type as makeOperation.
     */
    @Override
    public OperationReplay makeVariousOperation(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<OperationReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, OperationReplay.class);
            OperationReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Same request shape as getListOperations, also read into OperationListReplay.
     */
    @Override
    public OperationListReplay getListVariousOperations(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<OperationListReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, OperationListReplay.class);
            OperationListReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads DepartureListReplay; like every method here it blocks on exchange in the calling
     * thread, so on Android it cannot run on the main thread.
     */
    @Override
    public DepartureListReplay getDepartureTripList(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<DepartureListReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, DepartureListReplay.class);
            DepartureListReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads TripDescriptionReplay; because exchange goes through the interceptor, this request
     * body and its reply are logged like all others.
     */
    @Override
    public TripDescriptionReplay getTripDescription(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<TripDescriptionReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, TripDescriptionReplay.class);
            TripDescriptionReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads BuyTicketReplay, the type voucherTicket also returns; the interceptor masks
     * employee_password and secret values in the logged form.
     */
    @Override
    public BuyTicketReplay buyTicket(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<BuyTicketReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, BuyTicketReplay.class);
            BuyTicketReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * closeTripBill and getTripBill send the same kind of request, and both read TripBillReplay.
     */
    @Override
    public TripBillReplay closeTripBill(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<TripBillReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, TripBillReplay.class);
            TripBillReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads TripBillReplay; a null return means the failure was already passed to
     * restErrorHandler.
     */
    @Override
    public TripBillReplay getTripBill(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<TripBillReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, TripBillReplay.class);
            TripBillReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads LoginReplay; any employee_password value in param reaches the log only as "***".
     */
    @Override
    public LoginReplay Login(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<LoginReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, LoginReplay.class);
            LoginReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads BuyTicketReplay like buyTicket; the form map is the only difference on the wire.
     */
    @Override
    public BuyTicketReplay voucherTicket(MultiValueMap param) {
        try {
            String url_ = "";
            url_ = url_.concat("");
            HttpHeaders requestHeaders_ = new HttpHeaders();
            requestHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            HttpEntity<MultiValueMap> requestEntity_ = new HttpEntity<MultiValueMap>(param, requestHeaders_);
            ResponseEntity<BuyTicketReplay> responseEntity_ = restTemplate.exchange(rootUrl.concat(url_), HttpMethod.POST,requestEntity_, BuyTicketReplay.class);
            BuyTicketReplay result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

}
