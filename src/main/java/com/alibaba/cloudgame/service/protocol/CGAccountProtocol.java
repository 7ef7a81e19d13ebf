/*
 * Getter and setter pairs for an account id and an account token, both held as strings.
 */
package com.alibaba.cloudgame.service.protocol;

public interface CGAccountProtocol {
    void setAccountId(String accountId);
    void setAccountToken(String accountToken);

    String getAccountId();
    String getAccountToken();
}
