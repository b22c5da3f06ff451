/*
 * Builds a cshr.buy_tickets request: trip number, date, from and to codes, payment kind and a list
 * of tickets are set through setters, then flattened into indexed map keys by getValueMap.
 */
package com.talvezo.asu.autostastion.objects.requests;

import com.talvezo.asu.autostastion.objects.structures.TicketBuyStructure;

import java.util.ArrayList;

import org.springframework.util.MultiValueMap;

public class BuyTicketRequest extends BasicRequestAuthorized {
    public static final String METHOD_NAME="cshr.buy_tickets";
    /**
     * Defaults to false, so blocked_bill is left out of the map unless setSellToBlocked(true) is
     * called.
     */
    Boolean sellToBlocked=false;
    String tripNumber;
    String date;
    String fromCode;
    String toCode;
    Boolean cash;
    /**
     * Starts empty; with no tickets the map carries no tkt keys at all.
     */
    public ArrayList<TicketBuyStructure> tkn=new ArrayList<>();

    public BuyTicketRequest(String id, String lhash) {
        super(BuyTicketRequest.METHOD_NAME, id, lhash);
    }

    public void setSellToBlocked(Boolean sellToBlocked) {
        this.sellToBlocked = sellToBlocked;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFromCode(String fromCode) {
        this.fromCode = fromCode;
    }

    public void setToCode(String toCode) {
        this.toCode = toCode;
    }

    public void setCash(Boolean cash) {
        this.cash = cash;
    }

    public void setTkn(ArrayList<TicketBuyStructure> tkn) {
        this.tkn = tkn;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        MultiValueMap<String, Object> result = super.getValueMap();
        result.add("trip_number",tripNumber);
        result.add("date",date);
        result.add("from_code", fromCode);
        result.add("to_code",toCode);
        // cash has no default, so setCash must be called before building the map; true becomes yes
        // and false becomes no.
        result.add("cash", cash?"yes":"no");
        if(sellToBlocked) {
            result.add("blocked_bill", "yes");
        }
        // Each ticket gets keys prefixed tkt.index. counting from 0 in list order, e.g. two
        // tickets give tkt.0.type through tkt.0.benefit_code, then tkt.1.type through
        // tkt.1.benefit_code.
        Integer indexer=0;
        for(TicketBuyStructure ticket:this.tkn){
            String tknIndexer="tkt."+indexer+".";
            result.add(tknIndexer+"type", ticket.getType());
            result.add(tknIndexer+"outer_number", ticket.getOuterNumber());
            // Baggage is sent as its toString form rather than as the object.
            result.add(tknIndexer+"baggage", ticket.getBagage().toString());
            result.add(tknIndexer+"benefit_code", ticket.getBenefitCode());
            indexer++;
        }
        return result;
    }
}
