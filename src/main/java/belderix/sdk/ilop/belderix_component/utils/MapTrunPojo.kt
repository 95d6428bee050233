package belderix.sdk.ilop.belderix_component.utils

import java.lang.reflect.Modifier

object MapTrunPojo {
    /**
     * The non-null instance fields of obj and its superclasses as name to value, e.g. as the
     * query of a request.
     */
    fun object2Map(obj: Any): MutableMap<String, Any> {
        val map = LinkedHashMap<String, Any>()
        var clazz: Class<*>? = obj.javaClass
        while (clazz != null && clazz != Any::class.java) {
            for (field in clazz.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                val value = field.get(obj) ?: continue
                map.putIfAbsent(field.name, value)
            }
            clazz = clazz.superclass
        }
        return map
    }
}
