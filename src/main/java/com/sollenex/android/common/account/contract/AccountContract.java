/*
 * Declares the verification presenter contract: password-free login with an SMS code, sending SMS,
 * voice or email codes, and verifying a phone number with an optional new area code and number.
 */
package com.sollenex.android.common.account.contract;

import com.sollenex.android.base.BasePresenter2;

public final class AccountContract {
   public interface VerifyPresenter extends BasePresenter2 {
        void loginWithoutPassword(String areaCode, String phoneNum, String smsCode);

        void sendPhoneVerification(String areaCode, String phoneNum, boolean isVoiceCall);

        void sendPhoneCode(String areaCode, String phoneNum);

        void verifyPhoneNumber(String areaCode, String phoneNum, String smsCode, String newAreaCode, String newPhoneNum);

        void sendEmailCode(String email);
    }
}
