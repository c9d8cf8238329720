/*
 * Implements SamResolver and keeps the given resolvers, along with a
 * JavaClass-to-LazyJavaClassDescriptor cache created by storageManager.
 */
package app.sam

import classes.JavaClass
import descriptors.LazyJavaClassDescriptor
import storage.Cache
import storage.StorageManager

class SamWithReceiverCache(
        storageManager: StorageManager,
        private val samWithReceiverResolvers: Iterable<Any>
) : SamResolver {
    private val cache: Cache<JavaClass, LazyJavaClassDescriptor> = storageManager.createCache()
}
