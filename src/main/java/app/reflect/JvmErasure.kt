/*
 * Maps a Kotlin classifier or type to the KClass it erases to, using kotlin-reflect internals that
 * the file-level suppression makes reachable. A class maps to itself. A type parameter maps to the
 * erasure of its first upper bound that is neither an interface nor an annotation class, otherwise
 * its first bound, otherwise Any.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reflect

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind

fun KClassifier.jvmErasure(): KClass<*> {
    return when (this) {
        is KClass<*> -> this
        is KTypeParameter -> {
            val typeUpperBounds = upperBounds
            var jClass: KClass<*>? = null
            // Prefer the first bound that is a real class (not an interface or annotation)
            for (upperBound in typeUpperBounds) {
                // A bound whose descriptor is not a ClassDescriptor, such as another type
                // parameter, is skipped.
                val c = (((upperBound as KTypeImpl).type.constructor
                    .getDeclarationDescriptor()) as? ClassDescriptor)
                    ?: continue
                if (c.getKind() != ClassKind.INTERFACE &&
                    c.getKind() != ClassKind.ANNOTATION_CLASS
                ) {
                    jClass = upperBound.jvmErasure()
                    break
                }
            }
            // For <T : Comparable<T>> the only bound is an interface, so the loop finds nothing
            // and T erases to Comparable.
            jClass ?: typeUpperBounds.firstOrNull()?.jvmErasure() ?: Any::class
        }
        else -> throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
    }
}

/**
 * A type without a classifier throws; otherwise the classifier overload does the work.
 */
fun KType.jvmErasure(): KClass<*> {
    return (classifier ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this"))
        .jvmErasure()
}
