/*
 * Finds resource ids by type and name at run time through reflection on the app's R class. It
 * loads the class named by the context's package name plus ".R", picks the nested class whose part
 * after "$" matches the type, and reads the named static field.
 */
package com.beltaren.gp.utils;

import android.content.Context;

public class MResource {

    /**
     * Returns 0 when the R class, the type or the field isn't found, and callers get no other sign
     * of failure. E.g. ("id", "iv_back") loads R, matches the nested class R$id, and returns the
     * int stored in its iv_back field.
     */
    public static int getIdByName(Context context, String className, String name) {
        String packageName = context.getPackageName();
        Class<?> resourceClass = null;
        int id = 0;

        try {
            resourceClass = Class.forName(packageName + ".R");
            Class[] classes = resourceClass.getClasses();
            Class desiredClass = null;
            for (int i = 0; i < classes.length; i++) {
                // Nested class names look like "pkg.R$id", so the part after "$" is the type; the
                // match is exact and case-sensitive.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desiredClass = classes[i];
                    break;
                }
            }

            if (desiredClass != null) {
                // The field is static, so the object passed to getInt is ignored.
                id = desiredClass.getField(name).getInt(desiredClass);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Reads an array-valued field instead; it returns null, not 0, when anything is missing or the
     * field is not an array.
     */
    public static int[] getIdsByName(Context context, String className, String name) {
        String packageName = context.getPackageName();
        Class<?> resourceClass = null;
        int[] ids = null;
        try {
            resourceClass = Class.forName(packageName + ".R");
            Class[] classes = resourceClass.getClasses();
            Class desiredClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desiredClass = classes[i];
                    break;
                }
            }

            if (desiredClass != null && desiredClass.getField(name).get(desiredClass) != null && desiredClass.getField(name).get(desiredClass).getClass().isArray()) {
                ids = (int[]) desiredClass.getField(name).get(desiredClass);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return ids;
    }
}
