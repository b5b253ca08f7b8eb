/*
 * Builds a reflection-based TypeAdapter for any class whose raw type is assignable to Object.
 * create gets an ObjectConstructor for the type and a map of bound fields, then wraps both in an
 * Adapter. getBoundFields walks from the class up through its superclasses to Object. Each field's
 * generic type is resolved against the concrete subtype, and the field is keyed by its
 * @SerializedName names or by the naming strategy. Any name bound twice raises an
 * IllegalArgumentException. access$2800 chooses each field's adapter, preferring a @JsonAdapter
 * annotation over the Gson context.
 */
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.FieldNamingStrategy;
import com.google.gson.jpush.Gson;
import com.google.gson.jpush.TypeAdapter;
import com.google.gson.jpush.TypeAdapterFactory;
import com.google.gson.jpush.a.TypeToken;
import com.google.gson.jpush.annotations.JsonAdapter;
import com.google.gson.jpush.annotations.SerializedName;
import com.google.gson.jpush.internal.$Gson$Types;
import com.google.gson.jpush.internal.ConstructorConstructor;
import com.google.gson.jpush.internal.Excluder;
import com.google.gson.jpush.internal.ObjectConstructor;
import com.google.gson.jpush.internal.Primitives;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 一个类型适配器工厂，它基于类的反射
 * <p/>
 * 这个类是通过反射实现的
 */
public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {

    /**
     * Message fragment placed between the declared type and the earlier binding's g in the
     * duplicate-name exception; the static block sets it by XOR-ing each character with a key that
     * cycles through five values.
     */
    private static final String z;

    static {
        char[] buf = "".toCharArray();
        int length = buf.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int n = pos;
                char[] temp = buf;
                while (true) {
                    char c = temp[pos];
                    int key;
                    switch (n % 5) {
                        case 0: {
                            key = 56;
                            break;
                        }
                        case 1: {
                            key = 125;
                            break;
                        }
                        case 2: {
                            key = 111;
                            break;
                        }
                        case 3: {
                            key = 51;
                            break;
                        }
                        default: {
                            key = 25;
                            break;
                        }
                    }

                    temp[pos] = ((char) (key ^ c));

                    pos = n + 1;
                    if (length != 0) {
                        break;
                    }
                    temp = buf;
                    n = pos;
                    pos = length;
                }
            } while (length > pos);
        }
        z = new String(buf).intern();
    }

    /**
     * Package-visible rather than private because access$2800 reads it through the factory
     * argument.
     */
    final ConstructorConstructor constructorConstructor;

    private final FieldNamingStrategy fieldNamingPolicy;

    private final Excluder excluder;

    public ReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor,
                                        FieldNamingStrategy fieldNamingPolicy, Excluder excluder) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingPolicy = fieldNamingPolicy;
        this.excluder = excluder;
    }

    // 字段的适配器：优先使用 @JsonAdapter 注解指定的适配器
    static TypeAdapter access$2800(ReflectiveTypeAdapterFactory factory, Gson context, Field field,
                                   TypeToken fieldType) {
        JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
        TypeAdapter adapter;
        if (annotation != null) {
            // If the annotation's factory yields null, the code falls through to the context
            // adapter instead of failing.
            adapter = JsonAdapterAnnotationTypeAdapterFactory.getTypeAdapter(factory.constructorConstructor,
                    context, fieldType, annotation);
            if (adapter != null) {
                return adapter;
            }
        }
        return context.getAdapter(fieldType);
    }

    /**
     * The first entry is always the primary name. Alternates from b() follow and are only used for
     * deserialization; with no annotation the list holds just the strategy's name.
     */
    private List<String> getFieldNames(Field f) {
        FieldNamingStrategy policy = this.fieldNamingPolicy;
        SerializedName annotation = f.getAnnotation(SerializedName.class);
        List<String> fieldNames = new LinkedList<String>();
        if (annotation == null) {
            fieldNames.add(policy.translateName(f));
        } else {
            fieldNames.add(annotation.a());

            for (String alternate : annotation.b()) {
                fieldNames.add(alternate);
            }
        }
        return fieldNames;
    }


    private Map<String, BoundField> getBoundFields(Gson context,
                                                   TypeToken<?> type, Class<?> raw) {
        // A LinkedHashMap keeps insertion order: a subclass's fields come before its superclass's,
        // in getDeclaredFields order. An interface returns this map empty.
        Map<String, BoundField> result = new LinkedHashMap<String, BoundField>();
        if (!raw.isInterface()) {
            Type declaredType = type.b();

            // 沿父类链逐级收集字段
            while (raw != Object.class) {
                Field[] fields = raw.getDeclaredFields();
                for (Field field : fields) {
                    boolean serialize = excludeField(field, true);
                    boolean deserialize = excludeField(field, false);
                    // A field is dropped only when the excluder rejects it for both directions; a
                    // field kept for one direction still gets bound with the other flag false.
                    if (!serialize && !deserialize) {
                        continue;
                    }
                    // Required so private fields can be read and written reflectively.
                    field.setAccessible(true);
                    // Resolving against the walked type lets inherited type variables become
                    // concrete; for a field declared as T in a class viewed as Box<String>, this
                    // gives String.
                    Type fieldType = $Gson$Types.resolve(type.b(), raw,
                            field.getGenericType());
                    List<String> fieldNames = getFieldNames(field);
                    BoundField previous = null;
                    for (int i = 0, size = fieldNames.size(); i < size; ++i) {
                        String name = fieldNames.get(i);
                        // Only index 0 serializes, so writing emits one key per field while
                        // reading accepts every alias.
                        if (i != 0)
                            serialize = false; // 只有主要字段需要序列化

                        TypeToken<?> fieldTypeToken = TypeToken.get(fieldType);
                        boolean isPrimitive = Primitives.a(fieldTypeToken.a());
                        // put returns any binding already under this name, and previous keeps only
                        // the first one displaced.
                        BoundField replaced = result.put(name, new r(this, name, serialize, deserialize,
                                context, field, fieldTypeToken, isPrimitive));
                        if (previous == null)
                            previous = replaced;
                    }
                    // This fires for a clash among a field's own aliases or with a subclass field
                    // of the same name, so a shadowed superclass field is rejected rather than
                    // silently replaced.
                    if (previous != null) {
                        throw new IllegalArgumentException(declaredType
                                + z + previous.g);
                    }
                }
                // The superclass is resolved against the current type, so type arguments carry up
                // the chain; the loop ends once the raw class is Object.
                type = TypeToken.get($Gson$Types.resolve(type.b(), raw,
                        raw.getGenericSuperclass()));
                raw = type.a();
            }
        }
        return result;
    }

    /**
     * 判断字段是否未被排除，可参与序列化或反序列化
     */
    private boolean excludeField(Field f, boolean serialize) {
        // Returns true when the field is kept, the reverse of what the name suggests; both the
        // field's type and the field itself must pass.
        Excluder excluder = this.excluder;
        return !excluder.excludeClass(f.getType(), serialize)
                && !excluder.excludeField(f, serialize);
    }

    @Override
    public <T> TypeAdapter<T> create(final Gson context,
                                     TypeToken<T> type) {
        Class<? super T> raw = type.a();

        // Primitive classes such as int.class are not assignable to Object, so they get null here
        // and are left to other factories.
        if (!Object.class.isAssignableFrom(raw)) {
            return null;
        }

        ObjectConstructor<T> constructor = constructorConstructor.get(type);
        return new Adapter<T>(constructor, getBoundFields(context, type, raw), (byte) 0);
    }
}
