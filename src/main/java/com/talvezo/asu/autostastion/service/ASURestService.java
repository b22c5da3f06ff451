/*
 * Declares a client for one endpoint that posts a form map and asks for a text/plain reply. Every
 * call goes to the root URL itself, so methods differ only in the form fields sent and the reply
 * type read back. The @Rest setup names the two converters and the logging interceptor that
 * ASURestService_ installs in its constructor. Extending RestClientErrorHandling adds
 * setRestErrorHandler, which decides whether failures are thrown or turned into null returns.
 * Callers set the root URL, and optionally cookies or a replacement template, before making
 * requests.
 */
package com.talvezo.asu.autostastion.service;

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

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * FormHttpMessageConverter writes the MultiValueMap body as form data, and
 * TweakedGsonHttpMessageConverter is the one left to read replies into the declared return types.
 */
@Rest(converters = {
        FormHttpMessageConverter.class,
        TweakedGsonHttpMessageConverter.class},
        interceptors = {ASURestServiceInterceptor.class})
public interface ASURestService extends RestClientErrorHandling {

    // The empty path leaves the URL as the root URL unchanged, and the same holds for every method
    // below.
    @Post("")
    @Accept("text/plain")
    public PointListReplay getPointList(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    public OperationReplay makeOperation(MultiValueMap requestObject);

    // The reply is read into PointListReplay, the type getPointList also returns.
    @Post("")
    @Accept("text/plain")
    public PointListReplay printReport(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    public ReturnTicketReplay returnTicket(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    public OperationListReplay getListOperations(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    public EditBillStatusReplay editBill(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    public FiscalStatusReplay getState(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    public OperationReplay makeVariousOperation(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    public OperationListReplay getListVariousOperations(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    public DepartureListReplay getDepartureTripList(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    
    public TripDescriptionReplay getTripDescription(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    
    public BuyTicketReplay buyTicket(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    
    public TripBillReplay closeTripBill(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    
    public TripBillReplay getTripBill(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    
    public LoginReplay Login(MultiValueMap requestObject);

    @Post("")
    @Accept("text/plain")
    public BuyTicketReplay voucherTicket(MultiValueMap requestObject);

    // Cookie values are stored by name; in ASURestService_ an unknown name reads as null.
    public String getCookie(String key);
    public void setCookie(String key, String value);

    // A template passed in replaces the one built in the constructor, along with its converters
    // and interceptor.
    public RestTemplate getRestTemplate();
    public void setRestTemplate(RestTemplate restTemplate);
    // Every request is sent to this URL as it is, so it must be set before the first call.
    public void setRootUrl(String rootUrl);
}
