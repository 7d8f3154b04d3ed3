// Stand-in for DataFixerUpper's Function3.
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function3<T1, T2, T3, R> { R apply(T1 a, T2 b, T3 c); }
