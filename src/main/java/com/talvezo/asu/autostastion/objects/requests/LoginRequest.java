/*
 * Builds the cshr.login request from an employee number, password and fd_number; it extends
 * BasicRequest directly, so no lhash key is sent.
 */
package com.talvezo.asu.autostastion.objects.requests;

import org.springframework.util.MultiValueMap;

public class LoginRequest extends BasicRequest {
    String employee_number;
    String employee_password;
    String fd_number;

    /**
     * Takes no lhash, unlike the authorized requests; LoginReplay's result holds an lhash, the
     * value those request constructors take.
     */
    public LoginRequest(String id, String employee_number, String employee_password, String fd_number) {
        super("cshr.login", id);
        this.employee_number = employee_number;
        this.employee_password = employee_password;
        this.fd_number = fd_number;
    }

    public void setEmployee_number(String employee_number) {
        this.employee_number = employee_number;
    }

    public void setEmployee_password(String employee_password) {
        this.employee_password = employee_password;
    }

    public void setFd_number(String fd_number) {
        this.fd_number = fd_number;
    }

    public String getEmployee_number() {
        return employee_number;
    }

    public String getEmployee_password() {
        return employee_password;
    }

    public String getFd_number() {
        return fd_number;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        // Order is id, method, then employee_number, employee_password and fd_number; null fields
        // are still added as entries.
        MultiValueMap<String, Object> result = super.getValueMap();
        result.add("employee_number", getEmployee_number());
        result.add("employee_password", getEmployee_password());
        result.add("fd_number", getFd_number());
        return result;
    }
}
