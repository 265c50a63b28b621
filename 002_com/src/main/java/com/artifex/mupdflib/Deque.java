package com.artifex.mupdflib;

import java.util.Iterator;
import java.util.Queue;

/**
 * Methods come in head/tail pairs; the uncommented second of each pair acts on the tail.
 */
public interface Deque<E> extends Queue<E> {
    //添加一个元素；如果队列已满，则抛出一个IllegalStateException
    void addFirst(E e);
    void addLast(E e);

    //添加一个元素 并返回true 如果队列已满，则返回false
    boolean offerFirst(E e);
    boolean offerLast(E e);

    //删除第一个元素 并返回该元素
    E removeFirst();
    E removeLast();

    //删除第一个元素 并返回该元素 ，如果为空则返回null
    E pollFirst();
    E pollLast();

    //返回第一个元素
    E getFirst();
    E getLast();

    //返回第一个 但不移除此元素 如果此双端队列为空，则返回null
    E peekFirst();
    E peekLast();

    //删除第一次出现的指定元素 如果双端队列不包含该元素，则保持不变
    boolean removeFirstOccurrence(Object o);

    /**
     * Searches from the tail instead, removing only the last match.
     */
    boolean removeLastOccurrence(Object o);

    // *** Queue methods ***

    //将元素添加到双端队列的末尾
    boolean add(E e);

    /**
     * Inserts at the tail like add, but reports a full deque by returning false.
     */
    boolean offer(E e);

    //移除第一个元素
    E remove();

    //移除表头----相当于pollFirst
    E poll();

    //获取表头元素
    E element();

    //获取表头元素----相当于peekFirst
    E peek();

    // *** Stack methods ***

    //将元素添加到双端队列表头
    void push(E e);

    //移除表头
    E pop();

    // *** Collection methods ***

    //移除首次出现的指定元素 相当于removeFirstOccurrence
    boolean remove(Object o);

    //如果此双端队列包含指定的元素 则返回true
    boolean contains(Object o);

    //返回此双端队列的元素个数
    int size();

    //返回此双端队列的元素迭代器
    Iterator<E> iterator();

    //返回此双端队列的逆向迭代器
    Iterator<E> descendingIterator();
}
