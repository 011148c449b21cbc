/*
 * Holds extra login-form parameters as name-to-value strings in a HashMap; the actors'
 * extractExtraInput methods fill it and log it.
 */
package com.calbedor.idm.client.actor;

import com.calbedor.idm.util.StringHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * 封装登录表单中的额外参数.
 * </p>
 */

public class FormValues {
   /**
    * Raw map from parameter name to String value; values may be null.
    */
   private Map formValues ;

    public FormValues() {
        formValues = new HashMap();
    }

    public String getParamValue(String paramName) {
        // Returns null both for an unknown name and for a name stored with a null value.
        return (String) formValues.get(paramName);
    }

    public void put(String paramName, String paramValue) {
        // Empty names are rejected, and a repeated name overwrites the earlier value.
        if (StringHelper.isEmpty(paramName)) {
            throw new IllegalArgumentException("parameter name is null");
        }
        formValues.put(paramName, paramValue);

    }

    /**
     * Lists the keys, then the values, each followed by ";". For one entry sourceName=web it
     * prints "key set :", "sourceName;", "value set :" and "web;", with the parts separated by
     * "\n\r".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("key set :").append("\n\r");
        for (Iterator iter = formValues.keySet().iterator(); iter.hasNext();) {
            sb.append(iter.next()).append(";");
        }

        sb.append("\n\r");
        sb.append("value set :").append("\n\r");

        for (Iterator iter = formValues.values().iterator(); iter.hasNext();) {
            sb.append(iter.next()).append(";");
        }
        return sb.toString();
    }
}
