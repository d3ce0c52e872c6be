/*
 * Walks an array from index zero with a cursor, as an iterator that rejects removal.
 */
package kotlin.jvm.internal;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class a_2 implements Iterator, r4.a_2 {
    private int b;
    private final Object[] a;

    @Override
    public boolean hasNext(){
        return b < a.length;
    }

    @Override
    public Object next(){
        try{
            return a[b++];
        }catch (ArrayIndexOutOfBoundsException e){
            // The cursor was already incremented before the failure, so stepping it back leaves it
            // at the array length and hasNext stays false.
            b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public void remove(){
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public a_2(Object[] array){
        Intrinsics.f(array,"array");
        this.a = array;
    }
}
