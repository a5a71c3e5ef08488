package com.dratetro.dmfengine.util;

/**
 * This is used to calculate the percent complete of a workflow. Stages are counted from 1, so at the start of
 * the workflow the current stage is 1 and the total stages is the number of segments of the workflow.
 * The work completed within the current stage is added proportionally to the share of that stage.
 */
public class PercentCompleteCalculator
{          
    public static int PercentComplete(int currentStage, int totalStagesToBeCompleted, 
                                      long currentStageWorkCompleted, long totalStageWorkToBeCompleted)
    {
        // A stage above the total or below zero is treated as the last stage.
        if(currentStage > totalStagesToBeCompleted || currentStage < 0){
            currentStage = totalStagesToBeCompleted;
        }

        // Work beyond the stage total is capped, so a stage never adds more than its own share.
        if(currentStageWorkCompleted > totalStageWorkToBeCompleted){
            currentStageWorkCompleted = totalStageWorkToBeCompleted;
        }

        double cs = (double)(currentStage - 1);
        double tstbc = (double)totalStagesToBeCompleted;
        double currentStagePercent = (cs / tstbc) * 100;
        double cswc = (double)currentStageWorkCompleted;
        double tswtbc = (double)totalStageWorkToBeCompleted;
        double currentStageWorkPercent = 0;
        // With no known work total, the stage adds nothing beyond its start.
        if (tswtbc > 0)
        {
            currentStageWorkPercent = (cswc / tswtbc) * 100;
        }
        double perStagePercentage = (1 / tstbc) * 100;

        // Example: stage 3 of 4 with 50 of 200 units done gives 50 + 25 * 0.25 = 56.25, rounded to
        // 56.
        int currentPercentComplete = (int)Math.round(currentStagePercent + (perStagePercentage / 100) * (currentStageWorkPercent/100) * 100);

        return currentPercentComplete;
    }
}
