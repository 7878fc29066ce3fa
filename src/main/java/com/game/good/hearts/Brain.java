/*
 * Package-private interface of five methods: two return int, two return void and one returns an
 * int array.
 */
package com.game.good.hearts;

interface Brain {
    int  checkTrickCard();
    int  checkShootingMoon();
    void memoryTrick();
    void init(int turn);
    int[] getExchange();
}
