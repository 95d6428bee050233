package com.belderix.bta;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide data: the list of every product the app supports, loaded once by the product search
 * and cleared on logout.
 */
public class ApplicationHelper {
    public static final List<Object> globalProductList = new ArrayList<>();
}
