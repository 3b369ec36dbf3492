/*
 * Serializable cube node contract: subclasses match dimension ids, reattach to a context through
 * restore, check queries against a stamp, and convert between items and indexes.
 */
package klaim.cube;

import java.io.Serializable;

/**
 * Узел куба
 */
public abstract class CubeNode implements Serializable {

    abstract boolean hasDimensionId(long id);

    abstract void restore(Context context);

    public abstract int getKind();

    abstract int check(Query query, int syncStamp);

    public abstract int indexOf(Dimension.Item item);

    abstract Dimension.Item itemAt(Dimension dimension, int index);

    abstract CubeNode duplicate();

}
