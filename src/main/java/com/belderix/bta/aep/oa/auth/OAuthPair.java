/*
 * A key-value pair with value equality. The constructor rejects a null key or value with
 * IllegalArgumentException. equals and hashCode both compare the two strings, so pairs with the
 * same key and value are interchangeable in sets and as map keys.
 */
package com.belderix.bta.aep.oa.auth;

public class OAuthPair {
    public String key;
    public String value;

    public OAuthPair(String key, String value) {
        if (key != null && value != null) {
            this.key = key;
            this.value = value;
        } else {
            throw new IllegalArgumentException("OAuthPair should not have NULL key or value");
        }
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Mixes both hashes with the factor 31; e.g. key and value that both hash to 0 give
        // 31*(31*1+0)+0 = 961.
        result = 31 * result + (this.key == null ? 0 : this.key.hashCode());
        result = 31 * result + (this.value == null ? 0 : this.value.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            OAuthPair other = (OAuthPair)obj;
            if (this.key == null) {
                if (other.key != null) {
                    return false;
                }
            } else if (!this.key.equals(other.key)) {
                return false;
            }

            if (this.value == null) {
                if (other.value != null) {
                    return false;
                }
            } else if (!this.value.equals(other.value)) {
                return false;
            }

            return true;
        }
    }
}
