/*
 * Rebuilds a KFunction for a function object from the Metadata annotation on its class, using
 * kotlin-reflect internals. It decodes the function proto and name table from d1 and d2,
 * deserializes a function descriptor with the proto's type table, and wraps it without an owning
 * container. It returns null when Metadata is absent or d1 is empty.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reflect

import kotlin.reflect.KFunction
import kotlin.reflect.jvm.internal.EmptyContainerForLocal
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.deserializeToDescriptor
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmMetadataVersion
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmProtoBufUtil
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer

fun <V> Function<V>.createKClassImpl(): KFunction<V>? {
    val metadata = javaClass.getAnnotation(Metadata::class.java)
        ?: return null

    val data1 = metadata.d1
    if (data1.isEmpty()) return null

    val result = JvmProtoBufUtil.readFunctionDataFrom(
        data1,
        metadata.d2
    )
    val nameResolver = result.component1()
    val proto = result.component2()

    // Bit 3 of xi sets the second constructor argument: xi = 8 gives true and xi = 2 gives false.
    val md = JvmMetadataVersion(
        metadata.mv,
        metadata.xi and (1 shl 3) != 0
    )

    val typeTable = proto.getTypeTable()

    val descriptor =
        deserializeToDescriptor(
            this::class.java,
            proto,
            nameResolver,
            TypeTable(typeTable),
            md,
            MemberDeserializer::loadFunction
        )

    return KFunctionImpl(EmptyContainerForLocal, descriptor) as KFunction<V>
}
