package com.beltaren.gp.utils;

import android.content.Context;

public class MResource {

    public static int getIdByName(Context context, String className, String r) {
        String packageName = context.getPackageName();
        Class<?> resourceClass = null;
        int id = 0;

        try {
            resourceClass = Class.forName(packageName + ".R");
            Class[] classes = resourceClass.getClasses();
            Class desireClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null) {
                id = desireClass.getField(r).getInt(desireClass);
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

    public static int[] getIdsByName(Context context, String className, String r) {
        String packageName = context.getPackageName();
        Class<?> resourceClass = null;
        int[] ids = null;
        try {
            resourceClass = Class.forName(packageName + ".R");
            Class[] classes = resourceClass.getClasses();
            Class desireClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null && desireClass.getField(r).get(desireClass) != null && desireClass.getField(r).get(desireClass).getClass().isArray()) {
                ids = (int[]) desireClass.getField(r).get(desireClass);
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
