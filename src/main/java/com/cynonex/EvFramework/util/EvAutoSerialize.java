/*
 * Converts objects to and from nested HashMaps tagged with reserved keys, using reflection. to()
 * wraps plain Serializable values as type "value". It records collections, maps and
 * EvAutoSerializable objects as type "object" with their class name, and for the last of these
 * copies public, non-static fields whose names do not end in the ignore suffix. from() reads the
 * tag, rebuilds objects by class name through a no-argument constructor and fills them with
 * from_Collection, from_Map or from_EvAutoSerializable, each of which recurses into from(). Final
 * collection and map fields are tagged so their contents merge into the existing instance.
 */
package com.cynonex.EvFramework.util;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动序列化。
 *
 */
public class EvAutoSerialize
{
    /**
     * 实现该接口的空接口的对象不支持自动序列化
     */
    public static interface EvAutoSerializeNotSerializable{}

    /**
     * 实现该接口的空接口的对象支持自动序列化
     */
    public static interface EvAutoSerializable{}

    private static final String LOG_TAG = EvAutoSerialize.class.getSimpleName();

    /**
     * Values for __type: object data is rebuilt from its class name, value wraps a Serializable,
     * and Collection or Map carry the contents of a final field for merging.
     */
    private static final String vTypeObject = "object";
    private static final String vTypeValue = "value";
    private static final String vTypeCollection = "Collection";
    private static final String vTypeMap = "Map";

    /**
     * Reserved keys that sit beside the field entries; from_EvAutoSerializable skips them, so a
     * field with one of these names is not restored.
     */
    private static final String kType = "__type";
    private static final String kClass = "__class";
    private static final String kKey = "__key";
    private static final String kValue = "__value";

    /**
     * A field whose name ends with this suffix (case-sensitive) is excluded, for example
     * count_notSerializable.
     */
    private static String _ignoreName = "_notSerializable";
    private static int _ignoreLen = _ignoreName.length();

    /**
     * 将对象obj自动序列化成Serializable，如果是Serializable对象则包装为value类型
     * 对象属性必须为public的才支持自动序列化，如果希望某属性不进行自动序列化，则在属性名后加"_notSerializable"（区分大小写）。
     * 只支持obj的属性类型为Serializable、Collection、Map或支持自动序列化的对象
     * 属性类型为继承与Collection或Map的对象的自动序列化过程中会省略子类属性
     * 如果是Collection类型，如果属性为final型，则在输出中会有__type=Collection标记，则当从该数据反序列化回Collection时，如果该Collection属性已有对象则合并Collection
     * 如果是Map类型，如果属性为final型，则在输出中会有__type=Map标记，则当从该数据反序列化回Map时，如果该Map属性已有对象则合并Map
     * @param obj
     * @return 返回obj自动序列化结果。不支持自动序列化则返回null
     */
    public static Serializable to(Object obj)
    {
        if (obj == null)
        {
            return null;
        }

        Map<String, Object> ret = new HashMap<String, Object>();
        // The opt-out interface is checked before every other branch, including Collection and
        // Map.
        if (obj instanceof EvAutoSerializeNotSerializable)
        {
            return null;
        }

        // A collection becomes {__type, __class, __value: list of element maps} in iteration
        // order; only the elements are kept, not other fields of a Collection subclass.
        if (obj instanceof Collection<?>)
        {
            ret.put(kType, vTypeObject);
            ret.put(kClass, obj.getClass().getName());

            List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
            for (Object element : (Collection<?>) obj)
            {
                // Every element converts through to(), including null elements, so a null or
                // unconvertible element makes the whole collection return null.
                Serializable _eleData = to(element);
                if (_eleData == null)
                {
                    EvLog.e(LOG_TAG, "object " + element + " not serializable");
                    return null;
                }
                else
                {
                    // The cast holds because every non-null result of to() is a HashMap.
                    values.add((Map<String, Object>) _eleData);
                }
            }
            ret.put(kValue, values);
            return (Serializable) ret;
        }
        else if (obj instanceof Map<?, ?>)
        {
            // A map is stored as two parallel lists, where position i in each forms one entry:
            // {a:1, b:2} gives __key [a, b] and __value [1, 2], each item wrapped, in iteration
            // order.
            ret.put(kType, vTypeObject);
            ret.put(kClass, obj.getClass().getName());

            List<Map<String, Object>> keys = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
            for (Map.Entry<?, ?> element : ((Map<?, ?>) obj).entrySet())
            {
                Object _key = element.getKey();
                Object _value = element.getValue();
                Serializable _keyData = to(_key);
                Serializable _valueData = to(_value);
                if (_keyData == null)
                {
                    EvLog.e(LOG_TAG, "object " + _key + " not serializable");
                    return null;
                }
                else if (_valueData == null)
                {
                    EvLog.e(LOG_TAG, "object " + _value + " not serializable");
                    return null;
                }
                else
                {
                    keys.add((Map<String, Object>) _keyData);
                    values.add((Map<String, Object>) _valueData);
                }
            }
            ret.put(kKey, keys);
            ret.put(kValue, values);
            return (Serializable) ret;
        }
        else if (obj instanceof EvAutoSerializable)
        {
            // Field entries go into the same map as the reserved keys.
            ret.put(kType, vTypeObject);
            ret.put(kClass, obj.getClass().getName());
            return (Serializable) to_EvAutoSerializable(obj, ret);
        }
        else if (obj instanceof Serializable)
        {
            // This branch comes last, so a Serializable collection, map or EvAutoSerializable is
            // still taken apart rather than stored whole.
            ret.put(kType, vTypeValue);
            ret.put(kValue, (Serializable) obj);
            return (Serializable) ret;
        }
        return null;
    }

    /**
     * Walks from the object's class up through its superclasses and stops at the first class for
     * which EvReflect.isSysClass returns true.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> to_EvAutoSerializable(Object obj, Map<String, Object> ret)
    {
        for (Class<?> oType = obj.getClass(); oType != null; oType = oType.getSuperclass())
        {
            if (EvReflect.isSysClass(oType))
            {
                break;
            }

            Field[] allProperty = oType.getDeclaredFields();
            for (int i = 0; i < allProperty.length; ++i)
            {
                Field property = allProperty[i];
                property.setAccessible(true);
                // Keeps fields that are non-static and public and whose name does not end with the
                // ignore suffix.
                if (!Modifier.isStatic(property.getModifiers()) &&
                        Modifier.isPublic(property.getModifiers()) &&
                        (property.getName().length() <= _ignoreLen || property.getName().substring(property.getName().length() - _ignoreLen).compareTo(_ignoreName) != 0))
                {
                    Object _value = null;
                    try
                    {
                        // If reading the field throws, the value stays null and the field is
                        // omitted.
                        _value = property.get(obj);
                    }
                    catch (Exception e) {}

                    // Null and opted-out values are left out entirely rather than stored as null.
                    if (_value != null && !(_value instanceof EvAutoSerializeNotSerializable))
                    {
                        Serializable _valueData = to(_value);
                        // One field that fails to convert fails the whole object.
                        if (_valueData == null)
                        {
                            EvLog.e(LOG_TAG, "property " + property.getName() + " not serializable");
                            return null;
                        }

                        // A final field is kept only when it holds a Collection or Map. Its tag is
                        // changed so that from() returns the bare contents for merging; any other
                        // final field is skipped.
                        if (Modifier.isFinal(property.getModifiers()))
                        {
                            if (_value instanceof Collection<?>)
                                ((Map<String, Object>) _valueData).put(kType, vTypeCollection);
                            else if (_value instanceof Map<?, ?>)
                                ((Map<String, Object>) _valueData).put(kType, vTypeMap);
                            else
                                continue;
                        }

                        ret.put(property.getName(), _valueData);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 将所有可自动序列化的类及标准的类的自动序列化结果反馈序列化出来
     * @param data
     * @return 返回自动还原的对象，不支持自动序列化则返回null
     */
    public static Object from(Serializable data)
    {
        // Only map-shaped data as produced by to() is accepted; anything else gives null.
        if (data == null || !(data instanceof Map<?, ?>))
        {
            return null;
        }

        Map<String, Object> objData = (Map<String, Object>) data;
        String type = (String) objData.get(kType);
        if (type == null)
        {
            return null;
        }
        else if (type.compareTo(vTypeValue) == 0)
        {
            // A wrapped value is returned as stored.
            return objData.get(kValue);
        }
        else if (type.compareTo(vTypeObject) == 0)
        {
            String className = (String) objData.get(kClass);
            if (className == null)
                return null;

            Object o = null;
            try
            {
                // The class is loaded by name and built through its declared no-argument
                // constructor, made accessible so non-public constructors work. A missing class or
                // constructor, or a constructor that throws, gives null.
                Class<?> oType = Class.forName(className);
                Constructor<?> cons = oType.getDeclaredConstructor();
                cons.setAccessible(true);
                o = cons.newInstance();
            }
            catch (Exception e) { return o; }

            if (o == null)
                return null;

            // The opt-out check is repeated on the rebuilt instance.
            if (o instanceof EvAutoSerializeNotSerializable)
            {
                return null;
            }
            // Elements are rebuilt into a temporary list and then appended, so a failed element
            // leaves nothing half-added.
            if (o instanceof Collection<?>)
            {
                List<Object> tmpList = from_Collection(objData);
                if (tmpList == null)
                    return null;

                ((Collection<Object>) o).addAll(tmpList);
                return o;
            }
            if (o instanceof Map<?, ?>)
            {
                // Entries are rebuilt into a temporary map and then added, so a failed entry
                // leaves nothing half-added.
                Map<Object, Object> tmpMap = from_Map(objData);
                if (tmpMap == null)
                    return null;

                ((Map<Object, Object>) o).putAll(tmpMap);
                return o;
            }
            if (o instanceof EvAutoSerializable)
            {
                return from_EvAutoSerializable(objData, o);
            }
            // An instance of any other class is returned freshly constructed, with no data
            // applied.
            return o;
        }
        else if (type.compareTo(vTypeCollection) == 0)
        {
            // Collection and Map tags return a plain ArrayList or HashMap of the contents, not the
            // original class; from_EvAutoSerializable merges these into the existing final field.
            return from_Collection(objData);
        }
        else if (type.compareTo(vTypeMap) == 0)
        {
            return from_Map(objData);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> from_Collection(Map<String, Object> objData)
    {
        // Rebuilds the elements in stored order; a missing __value or any element that rebuilds to
        // null fails the whole list.
        List<Object> ret = new ArrayList<Object>();
        List<Serializable> values = (List<Serializable>) objData.get(kValue);
        if (values != null)
        {
            for (Serializable _eleData : values)
            {
                Object _ele = from(_eleData);
                if (_ele == null)
                    return null;

                ret.add(_ele);
            }
        }
        else
        {
            return null;
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> from_Map(Map<String, Object> objData)
    {
        Map<Object, Object> ret = new HashMap<Object, Object>();
        List<Serializable> keys = (List<Serializable>) objData.get(kKey);
        List<Serializable> values = (List<Serializable>) objData.get(kValue);
        // Both lists must exist and have the same length, because entries are paired by position.
        if (keys == null || values == null || keys.size() != values.size())
            return null;

        for (int i = 0; i < keys.size(); ++i)
        {
            Object _key = from(keys.get(i));
            Object _value = from(values.get(i));
            if (_key == null || _value == null)
                return null;

            // If two keys rebuild to equal objects, the later entry replaces the earlier one.
            ret.put(_key, _value);
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private static Object from_EvAutoSerializable(Map<String, Object> objData, Object o)
    {
        // For each non-reserved entry, finds the field of that name, rebuilds the value and
        // assigns or merges it.
        for (Map.Entry<String, Object> e : objData.entrySet())
        {
            String key = e.getKey();
            if (key.compareTo(kType) == 0 || key.compareTo(kClass) == 0 || key.compareTo(kKey) == 0 || key.compareTo(kValue) == 0)
                continue;

            Object value = e.getValue();

            Field property = null;
            // The search starts at the object's own class, so a subclass field shadows a
            // superclass field with the same name.
            for (Class<?> oType = o.getClass(); oType != null; oType = oType.getSuperclass())
            {
                if (EvReflect.isSysClass(oType))
                {
                    break;
                }

                try
                {
                    property = oType.getDeclaredField(key);
                }
                catch (NoSuchFieldException ex) {}

                if (property != null)
                    break;
            }

            // An unknown field name makes the whole object return null rather than being skipped.
            if (property == null)
                return null;
            property.setAccessible(true);

            Object _value = from((Serializable) value);
            // A value that rebuilds to null also makes the whole object return null.
            if (_value == null)
            {
                return null;
            }

            boolean bOk = false;
            // A final field is not reassigned; its stored contents merge into the instance it
            // already holds.
            if (Modifier.isFinal(property.getModifiers()))
            {
                Object _oldValue = null;
                try
                {
                    _oldValue = property.get(o);
                }
                catch (Exception ex) {}
                // A final field with no existing object has nothing to merge into and is skipped.
                if (_oldValue == null)
                {
                    //final属性没有已有对象，无法合并，跳过
                    continue;
                }
                else
                {
                    if (_oldValue instanceof Collection<?>)
                    {
                        ((Collection<Object>) _oldValue).addAll((Collection<Object>) _value);
                        bOk = true;
                    }
                    else if (_oldValue instanceof Map<?, ?>)
                    {
                        ((Map<Object, Object>) _oldValue).putAll((Map<Object, Object>) _value);
                        bOk = true;
                    }
                    else
                    {
                        //final属性既不是Collection也不是Map，跳过
                        continue;
                    }
                }
            }

            try
            {
                if (!bOk)
                {
                    // Non-final fields are assigned directly; if the assignment throws, the field
                    // keeps its old value.
                    property.set(o, _value);
                }
            }
            catch (Exception ex) {}
        }
        return o;
    }
}
