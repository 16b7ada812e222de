package com.sollenex.android.trade;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.sollenex.android.base.SessionManager;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.android.router.Router;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Trade helpers shared by the trade screens: cache keys kept per broker account, the encryption
 * of passwords and payloads sent to the broker (RSA with the broker's public key, Base64), and
 * opening the order screen for a stock.
 */
public final class TradePrefKeys {

    /** The broker's public key (X.509, Base64). */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoN27fsiEh9XwW2lFjmprZuUsdNGQZBbJdSwlNDTd00nIG62vE743q1fRnAc6NqaC9GAIvzccHvuN3l8HmQFJqf3epzZGJMX0ZJ6zOPnpILPtKWaCbNREkh4aEs700CiLFkle1b2Gcs0BeysXDWDHXyFoXmtuGaBowjSSWVe5ItbwoFMazKKl5DtjeDXVZVrr66KJzuqQRiV3izCKa/smLwNaY4PWMEDqv7RtJfzPvS3YtKvqtJ2CpxIlkjYIm9lq9Qgqot3woSZJ7y3ORsBphDhbhP9y9OzlDR+QpAn5upS6V7d54E8qkoPBdaxXlwauEmlsf5BHbC1KseM3V069CQIDAQAB";

    private TradePrefKeys() {
    }

    /** The key with the current broker account's id appended, so each account has its own cache. */
    public static String buildKey(String key) {
        BrokerAccount account = SessionManager.AccountManager.getInstance().account;
        return String.format("%s%s", key, account == null ? "" : account.getAid());
    }

    public static String prefKey(String key) {
        return buildKey(key);
    }

    public static String encrypt(String text) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** Opens the order screen for the symbol (route "router://trade_order", extra_string_symbol). */
    public static void openTrade(Context context, String symbol) {
        Bundle args = new Bundle();
        args.putString("extra_string_symbol", symbol);
        Router.getInstance().openWithBundle(context, "router://trade_order", args);
    }
}
