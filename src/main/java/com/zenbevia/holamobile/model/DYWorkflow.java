/*
 * A named workflow made of an ordered list of stages, shown in lists with the workflow drawable
 * and label and no detail. It also builds randomized sample workflows through testWorkflow.
 */
package com.zenbevia.holamobile.model;

import com.zenbevia.holamobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DYWorkflow extends DYAbstractServerObject
{
    private List<DYWorkflowStage> stages;
    
    public static boolean randomBoolean() {
        // Math.random() is in [0, 1), so the cast gives 0 or 1 and the result is true about half
        // the time.
        return (int)(Math.random() * 2) == 0;
    }
    
    public static DYWorkflow testWorkflow(String workspaceID) {
        List<DYWorkflowStage> stages = new ArrayList<DYWorkflowStage>();
        
        for(int i=0;i<4;i++) {
            List<DYWorkflowNode> nodes = new ArrayList<DYWorkflowNode>();
            // Between 1 and 10 nodes per stage: the random value times 10 truncates to 0 through
            // 9, and 1 is added.
            int numNodes = (int)(Math.random() * 10) + 1;
            for(int j=0;j<numNodes;j++) {
                DYUser randomParticipant = new DYUser("00-00", "Test user");
                // Each node has the same test user and a date up to 9999 ms from now. About half
                // also get an APPROVED or REJECTED action by that user, dated now.
                DYWorkflowNode node = randomBoolean() ? new DYWorkflowNode(randomParticipant, new Date(new Date().getTime() + (long)(Math.random() * 10000))) : new DYWorkflowNode(randomParticipant, new Date(new Date().getTime() + (long)(Math.random() * 10000)), randomBoolean() ? DYWorkflowNode.Action.APPROVED : DYWorkflowNode.Action.REJECTED, randomParticipant, new Date());
                nodes.add(node);
            }
            
            stages.add(new DYWorkflowStage(nodes));
        }
        
        return new DYWorkflow("000000-000000", workspaceID, "Test workflow", stages);
    }
    
    public DYWorkflow(String ID, String workspaceID, String name, List<DYWorkflowStage> stages)
    {
        super(ID, workspaceID, name);
        
        this.stages = stages;
    }
    
    // ============
    // Accessors 
    // ============

    public List<DYWorkflowStage> getStages()
    {
        return stages;
    }

    public void setStages(List<DYWorkflowStage> stages)
    {
        this.stages = stages;
    }
    
    // =================
    // DYListable methods
    // =================
    
    @Override
    public String getListTitle()
    {
        return name;
    }
    
    @Override
    public int getListLabelResource()
    {
        return R.string.label_workflow;
    }

    @Override
    public CharSequence getListDetail()
    {
        return null;
    }
    
    @Override
    public int getListDrawableResource()
    {
        return R.drawable.workflow;
    }
}
