/*
 * Builds a cshr.register_voucher request for an outer number, with a commit flag deciding whether
 * a document number is included.
 */
package com.talvezo.asu.autostastion.objects.requests;

import org.springframework.util.MultiValueMap;

public class RegisterVoucherRequest extends BasicRequestAuthorized {
    private static String  methodName="cshr.register_voucher";
    private Boolean commit=false;
    private String documentNumber;
    private String outerNumber;

    public RegisterVoucherRequest(String id, String lhash, Boolean commit, String outerNumber, String documentNumber) {
        super(methodName, id, lhash);
        this.commit=commit;
        this.documentNumber=documentNumber;
        this.outerNumber=outerNumber;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        MultiValueMap<String, Object> result = super.getValueMap();
        result.add("commit",commit?"yes":"no");
        // document_number is sent only when commit is true, so with commit false the constructor's
        // documentNumber is ignored; outer_number is always added last.
        if(commit){
            result.add("document_number", documentNumber);
        }
        result.add("outer_number", outerNumber);
        return result;
    }
}
