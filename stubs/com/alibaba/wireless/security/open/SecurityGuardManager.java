/*
 * Stand-in for the SecurityGuard SDK's com.alibaba.wireless.security.open.SecurityGuardManager. Its
 * "dynamic data" encryption is AES-GCM with a random key made once per install and kept in the app's
 * private SharedPreferences; output is Base64 of IV + cipher text.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;
    private final Context context;
    private final DynamicDataEncryptComp comp = new DynamicDataEncryptComp();

    private SecurityGuardManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager(context);
        }
        return instance;
    }

    public DynamicDataEncryptComp getDynamicDataEncryptComp() {
        return comp;
    }

    public class DynamicDataEncryptComp {
        public String dynamicEncryptDDp(String plain) throws SecException {
            try {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
                byte[] body = cipher.doFinal((plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[iv.length + body.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(body, 0, out, iv.length, body.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                throw new SecException(String.valueOf(e.getMessage()), 1);
            }
        }

        public String dynamicDecryptDDp(String encrypted) throws SecException {
            try {
                byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
                return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new SecException(String.valueOf(e.getMessage()), 2);
            }
        }

        private SecretKeySpec key() {
            SharedPreferences sp = context.getSharedPreferences("security_guard_key", Context.MODE_PRIVATE);
            String stored = sp.getString("k", null);
            if (stored == null) {
                byte[] k = new byte[16];
                new SecureRandom().nextBytes(k);
                stored = Base64.encodeToString(k, Base64.NO_WRAP);
                sp.edit().putString("k", stored).commit();
            }
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
    }
}
