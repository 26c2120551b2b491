/*
 * Upload strategies sent to the BI service as ids 1 to 3, with a linear lookup from id back to
 * constant.
 */
package com.alnofen.middleware.bi;

/**
 * 上报策略枚举
 */
public enum Strategy {

    /**
     * 将数据经过默认规则进行缓存，等轮询到有wifi的时候传输
     */
    DEFAULT(1),

    /**
     * 立刻上传数据，不经过缓存逻辑
     */
    NO_CACHE(2),

    /**
     * 将数据立刻缓存到数据库中，等待轮训到wifi的时候立刻传输
     */
    UPLOAD_NOW(3);

    private int mStrateId;

    Strategy(int id) {
        mStrateId = id;
    }

    public int getStrategyId() {
        return mStrateId;
    }

    /**
     * StrategyId 转换为Strategy
     */
    public static Strategy idToStrategy(int id) {
        // Ids outside 1 to 3 produce null.
        Strategy strategy = null;
        for (Strategy strat : Strategy.values()) {
            if (strat.getStrategyId() == id) {
                strategy = strat;
                break;
            }
        }
        return strategy;
    }

}
