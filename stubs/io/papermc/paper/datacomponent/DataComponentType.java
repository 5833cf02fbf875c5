// Stand-in for the Paper server API: a kind of data an item stack can hold.
package io.papermc.paper.datacomponent;

public interface DataComponentType {

    /** A data component that holds a value of type {@code T}. */
    interface Valued<T> extends DataComponentType {
    }
}
