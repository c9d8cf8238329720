/*
 * Wraps a List in Collections.unmodifiableList and forwards every List method to that wrapper.
 * Reads therefore behave like the source list, and every mutating call throws
 * UnsupportedOperationException. wrap makes no copy, so later changes made directly to the
 * original list show through; of wraps Arrays.asList over the varargs array.
 */
package collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * List view over an unmodifiable copy-free wrapper; mutating calls throw
 * UnsupportedOperationException from the backing list.
 */
public final class ReadOnlyList<E> implements List<E>, RandomAccess {

    /**
     * Every method forwards here, so the unmodifiable wrapper decides which calls throw.
     */
    private final List<E> delegate;

    private ReadOnlyList(List<E> list) {
        this.delegate = Collections.unmodifiableList(list);
    }

    public static<E> ReadOnlyList<E> wrap(List<E> list) {
        return new ReadOnlyList<>(list);
    }

    /**
     * Arrays.asList keeps the passed array as its storage, so a caller who passes an explicit
     * array and later writes to it changes this list's contents.
     */
    public static<E> ReadOnlyList<E> of(E ...elements) {
        return new ReadOnlyList<>(Arrays.asList(elements));
    }


    @Override
    public boolean add(E e) {
        return delegate.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return delegate.addAll(c);
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public boolean contains(Object o) {
        return delegate.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return delegate.containsAll(c);
    }

    /**
     * Equality and hashCode follow the List contract through the delegate, so a ReadOnlyList
     * equals any List with the same elements in the same order.
     */
    @Override
    public boolean equals(Object o) {
        return delegate.equals(o);
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public int indexOf(Object o) {
        return delegate.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        // Iterators come from the unmodifiable list, so their remove and set calls also throw.
        return delegate.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return delegate.lastIndexOf(o);
    }

    @Override
    public ListIterator<E> listIterator() {
        return delegate.listIterator();
    }

    @Override
    public boolean remove(Object o) {
        return delegate.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return delegate.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return delegate.retainAll(c);
    }

    @Override
    public E set(int index, E element) {
        return delegate.set(index, element);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    /**
     * The returned sublist is a view from the unmodifiable wrapper and stays read-only, but it is
     * not a ReadOnlyList.
     */
    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        return delegate.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public void add(int index, E element) {
        delegate.add(index, element);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        return delegate.addAll(index, c);
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return delegate.listIterator(index);
    }

    @Override
    public E remove(int index) {
        return delegate.remove(index);
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return delegate.toArray(a);
    }

}
