/*
 * Holds one file from a topic's logs as an ANitemObject that also stores the topic type. It
 * answers status questions by comparing its status value with the ANfileStatusType constants.
 */
package objects;

import dradanix.ANfileStatusType;
import dradanix.ANstatus;

import java.io.Serializable;

// Objekt zu einer Datei in den Logs eines Topics
public class ANfileObject extends ANitemObject implements Serializable
{
  private int topictype=-1;
  
  public ANfileObject(String topicdir, String topicname, int topictype, String id, String filename,  ANstatus status,  int cachestatus, int count)
  {
    super(topicdir, topicname, id, filename, cachestatus, count);
    super.setStatus(status);
    this.topictype=topictype;
  }
  
  public int getTopicType()
  { return topictype;
  }
  
  public String getBubbleHelp(int column)
  { return this.getFilename();
  }
  
  public boolean istUngeprueft()
  { return (this.getStatus().getValue()==ANfileStatusType.UNGEPRUEFT);
  }

  public boolean fuerKorrektur()
  { return (this.getStatus().getValue()==ANfileStatusType.FEHLER);
  }

  public boolean istFreigegeben()
  { return (this.getStatus().getValue()==ANfileStatusType.OKAY);
  }

  /**
   * Only the FEHLER value counts as negative; UNGEPRUEFT does not.
   */
  public boolean hasNegativeStatus()
  { if (this.fuerKorrektur()==true)
    { return true;
    }
    return false;     
  }

  /**
   * Gives true for every file, whatever its content.
   */
  public boolean hasLandscapeFormat()
  { return true;
  }
  
}
