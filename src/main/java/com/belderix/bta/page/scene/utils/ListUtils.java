/*
 * Offers a deep copy of a list by serialization and a check that treats null and empty lists
 * alike.
 */
package com.belderix.bta.page.scene.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ListUtils {

    /**
     * Makes the copy by writing the whole list to an in-memory byte stream and reading it back.
     * Every element, and everything it references, must therefore be Serializable. Exceptions from
     * either step are printed rather than thrown. A failed read leaves the result null, the same
     * value returned for null input.
     */
    public static <T> List<T> deepCopy(List<T> src){

        if( src == null ) {
            return null;
        }

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out= null;
        try {
            out= new ObjectOutputStream(byteOut);
            out.writeObject(src);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayInputStream byteIn= new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in= null;
        List<T> dest= null;
        try {
            in= new ObjectInputStream(byteIn);
            // Unchecked cast: element types are not verified against T.
            dest= (List<T>) in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return dest;
    }

    public static boolean isEmpty(List list){
        return list == null || list.isEmpty();
    }

}
