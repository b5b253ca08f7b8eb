/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * resolve() replaces a type variable of the declaring class by the class's type argument; types
 * built from variables (List<T>, T[]) are left as they are.
 */
package com.google.gson.jpush.internal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public final class $Gson$Types {
    public static Type resolve(Type context, Class<?> contextRawType, Type toResolve) {
        if (toResolve instanceof TypeVariable && context instanceof ParameterizedType) {
            // Only the context class's own variables; gson also follows superclasses.
            TypeVariable<?>[] variables = contextRawType.getTypeParameters();
            for (int k = 0; k < variables.length; k++) {
                if (variables[k].equals(toResolve)) {
                    return ((ParameterizedType) context).getActualTypeArguments()[k];
                }
            }
        }
        return toResolve;
    }
}
