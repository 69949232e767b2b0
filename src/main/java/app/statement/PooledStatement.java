/*
 * Records a SQL string and its bound arguments so they can be replayed onto a real Program through
 * bindTo. Instances are reused through a static pool keyed by bind capacity: acquire takes the
 * smallest pooled statement that fits or creates one, and release returns it and trims the pool.
 * Values live in parallel arrays indexed from 1, matching SQL bind indices.
 */
package app.statement;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.sqlite.Program;
import app.sqlite.Query;

public class PooledStatement implements Query, Program {

  /** Bind type per index: 1 null, 2 long, 3 double, 4 string, 5 blob. */
  private final int[] types;
  final long[] longs;
  final double[] doubles;
  final String[] strings;
  final byte[][] blobs;
  private volatile String sql;
  int bindCount;
  final int capacity;

  /**
   * Arrays get capacity + 1 slots because index 0 is unused; e.g. capacity 3 allows indices 1 to
   * 3.
   */
  private PooledStatement(int capacity) {
    this.capacity = capacity;
    int bindCnt = capacity + 1;
    this.types = new int[bindCnt];
    this.longs = new long[bindCnt];
    this.doubles = new double[bindCnt];
    this.strings = new String[bindCnt];
    this.blobs = new byte[bindCnt][];
  }

  /** Released statements, keyed by their bind capacity. */
  static final TreeMap<Integer, PooledStatement> POOL = new TreeMap<>();

  /**
   * Obtains a statement from the pool or creates a new one if no statement with sufficient bind
   * capacity is available.
   */
  public static PooledStatement acquire(String sql, int numBindParams) {
    final Map.Entry<Integer, PooledStatement> entry;
    synchronized (POOL) {
      // ceilingEntry picks the smallest capacity not below the request: with pooled capacities 2
      // and 5, a request for 3 takes the 5. Values past bindCount stay in the arrays, but bindTo
      // reads only up to bindCount.
      entry = POOL.ceilingEntry(numBindParams);
      if (entry != null) {
        POOL.remove(entry.getKey());
        PooledStatement statement = entry.getValue();
        statement.prepare(sql, numBindParams);
        return statement;
      }
    }
    // No statement available from pool, create one.
    PooledStatement statement = new PooledStatement(numBindParams);
    statement.prepare(sql, numBindParams);
    return statement;
  }

  /** Once the pool holds more than 15 statements, drops the largest ones until 10 remain. */
  private static void trimPool() {
    if (POOL.size() > 15) {
      int numberToRemove = POOL.size() - 10;
      // With 16 entries, 6 are removed, largest capacities first.
      Iterator<Integer> iterator = POOL.descendingKeySet().iterator();
      while (numberToRemove-- > 0) {
        iterator.next();
        iterator.remove();
      }
    }
  }

  @Override
  public String getSql() {
    return sql;
  }

  @Override
  public void bindTo(Program statement) {
    // Replays indices 1 through bindCount by their recorded type; an index with no recorded type
    // (0) is skipped and left unbound on the target.
    for (int i = 1; i <= bindCount; i++) {
      switch (types[i]) {
        case 1:
          statement.bindNull(i);
          break;
        case 2:
          statement.bindLong(i, longs[i]);
          break;
        case 3:
          statement.bindDouble(i, doubles[i]);
          break;
        case 4:
          statement.bindString(i, strings[i]);
          break;
        case 5:
          statement.bindBlob(i, blobs[i]);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void close() {}

  void prepare(String query, int argCount) {
    this.sql = query;
    bindCount = argCount;
  }

  @Override
  public void bindLong(int index, long value) {
    types[index] = 2;
    longs[index] = value;
  }

  @Override
  public void bindString(int index, String value) {
    types[index] = 4;
    strings[index] = value;
  }

  @Override
  public void bindDouble(int index, double value) {
    types[index] = 3;
    doubles[index] = value;
  }

  @Override
  public void bindBlob(int index, byte[] value) {
    types[index] = 5;
    blobs[index] = value;
  }

  @Override
  public void bindNull(int index) {
    types[index] = 1;
  }

  public void release() {
    synchronized (POOL) {
      // The pool holds one statement per capacity, so releasing a second statement of the same
      // capacity replaces the first.
      POOL.put(capacity, this);
      trimPool();
    }
  }
}
