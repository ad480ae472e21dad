/*
 * Holds one of two values. The base class answers null for both sides, and each factory overrides
 * just one of them.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

/**
 * Utility class to return either one result or the other.
 */
public class Either<Left, Right> {
    public Left left() {
        return null;
    };

    public Right right() {
        return null;
    };

    /**
     * The left side counts as present only when its value is non-null, so Either.left(null) is
     * neither left nor right.
     */
    public boolean isLeft() {
        if (left() != null) {
            return true;
        }
        return false;
    };

    public boolean isRight() {
        if (right() != null) {
            return true;
        }
        return false;
    };

    @SuppressWarnings("unchecked")
    public <A> Either<A, Right> asRight() {
        if (isRight()) {
            return (Either<A, Right>) this;
        } else {
            throw new IllegalStateException();
        }
    }

    @SuppressWarnings("unchecked")
    public <A> Either<Left, A> asLeft() {
        if (isLeft()) {
            return (Either<Left, A>) this;
        } else {
            throw new IllegalStateException();            
        }
    }

    /**
     * Creates an instance whose right() still returns null.
     */
    public static <A, B> Either<A, B> left(final A left) {
        return new Either<A, B>() {
            @Override
            public A left() {
                return left;
            }
        };
    }

    public static <A, B> Either<A, B> right(final B right) {
        return new Either<A, B>() {
            @Override
            public B right() {
                return right;
            }
        };
    }
}
