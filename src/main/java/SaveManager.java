import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏存档管理器。
 * 使用RecordStore持久化存储角色数据与背包。
 */
public class SaveManager extends ScreenBase {
    // 存档名称
    public String saveName = "GameSave";
    public static final byte FLAG_OFF = 0;
    public static final byte FLAG_ON = 1;
    public int slot;

    //构造函数
	public SaveManager() {
		layers = new Vector();
	}

    // 设置画布
    public void setCanvas(GameView gameView) {
        this.canvas = gameView;
        slot = 0;
	}

    public void update() {
        if (canvas != null) {
            canvas.resetSprites();
        }
	}

	public void handleKey(int keyCode) {
		
	}

	public void setMode(int mode) {
	}

	public void render() {

	}

    // 保存游戏数据
    public void saveGame(int slot) {
        // Record layout: an int party size; for each member a byte kind, one int per stat, an int
        // effect count and one byte per effect; then an int item count and, per item, a byte id
        // and an int count. loadGame reads the fields in this same order, and the number of stats
        // is not stored.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            //写入角色数据
            dos.writeInt(canvas.gameScene.hero.party.length);
            for (int i = 0; i < canvas.gameScene.hero.party.length; i++) {
                dos.writeByte(canvas.gameScene.hero.party[i].kind);
                for (int j = 0; j < canvas.gameScene.hero.party[i].stats.length; j++) {
                    dos.writeInt(canvas.gameScene.hero.party[i].stats[j]);
                }
                dos.writeInt(canvas.gameScene.hero.party[i].effects.size());
                for (int l = 0; l < canvas.gameScene.hero.party[i].effects.size(); l++) {
                    dos.writeByte(((EffectSlot)canvas.gameScene.hero.party[i].effects.elementAt(l)).kind);
                }
            }
            //写入背包
            dos.writeInt(Character.inventory.size());
            for (int i = 0; i < Character.inventory.size(); i++) {
                dos.writeByte(((ItemStack)Character.inventory.elementAt(i)).id);
                dos.writeInt(((ItemStack)Character.inventory.elementAt(i)).count);
            }
        } catch (IOException e) {
        }
        byte[] bs = baos.toByteArray();
        RecordStore sistSave = null;
        try {
            sistSave = RecordStore.openRecordStore(saveName, true);
            // RMS record ids start at 1, so slot s is record s + 1. A slot's first save adds
            // records up to it, and setRecord then writes it on every save.
            while (sistSave.getNumRecords() <= slot)
                sistSave.addRecord(bs, 0, bs.length);
            try {
                sistSave.setRecord(slot + 1, bs, 0, bs.length);
            } catch (InvalidRecordIDException e) {
                sistSave.closeRecordStore();
            }
            sistSave.closeRecordStore();
        } catch (RecordStoreException e) {
            try {sistSave.closeRecordStore();} catch (Exception ex) {}
            return;
        }
        baos = null;
        dos = null;
        bs = null;
    }

    // 读取游戏数据
    public void loadGame(int slot) {
        byte[] bs = null;
        try {
            RecordStore sistSave = RecordStore.openRecordStore(saveName, false);
            // slot + 1 maps slot 0 to the first RMS record id. If the store is missing, the method
            // returns and leaves the current data unchanged.
            bs = sistSave.getRecord(slot + 1);
            sistSave.closeRecordStore();
        } catch (RecordStoreException e) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(bs);
        DataInputStream dis = new DataInputStream(bais);
        try {
            //读取角色
            int len = dis.readInt();
            canvas.gameScene.hero.party = new Character[len];
            for (int i = 0; i < canvas.gameScene.hero.party.length; i++) {
                // Stats from create are overwritten by the saved values, which must be the same in
                // number.
                canvas.gameScene.hero.party[i] = Character.create(dis.readByte(), 1);
                for (int j = 0; j < canvas.gameScene.hero.party[i].stats.length; j++) {
                    canvas.gameScene.hero.party[i].stats[j] = dis.readInt();
                }
                int count = dis.readInt();
                for (int l = 0; l < count; l++)
                    EffectSlot.addSlot(canvas.gameScene.hero.party[i].effects, dis.readByte());
            }
            //读取背包
            int count = dis.readInt();
            // The inventory is emptied first, and each count is then written to element i, so
            // every saved id has to add a new entry at index i.
            Character.inventory.removeAllElements();
            for (int i = 0; i < count; i++) {
                ItemStack.addItem(Character.inventory, dis.readByte());
                ((ItemStack)Character.inventory.elementAt(i)).count = dis.readInt();
            }
        } catch (IOException e) {
        }
        bais = null;
        dis = null;
        bs = null;
    }

    
}
