/*
 * Inserts one entity per call: takes a shared statement, lets the subclass bind its values,
 * executes the insert and releases the statement even if either step throws.
 */
package app.statement;

import androidx.room.h_2;

import app.sqlite.Statement;

public abstract class EntityWriter<T> extends SharedStatement {
  public EntityWriter(h_2 database) {
    super(database);
  }

  protected abstract void bind(Statement statement, T entity);

  public final void insert(T entity) {
    final Statement stmt = acquire();
    try {
      bind(stmt, entity);
      stmt.executeInsert();
    } finally {
      release(stmt);
    }
  }
}
