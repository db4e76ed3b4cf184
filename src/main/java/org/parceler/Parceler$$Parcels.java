package org.parceler;

import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFlowVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderPageVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.BinderTodoVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.binder.ui.vo.BinderTransactionVO$$Parcelable;
import com.belrazo.binder.ui.vo.BizGroupMemberVO;
import com.belrazo.binder.ui.vo.BizGroupMemberVO$$Parcelable;
import com.belrazo.binder.ui.vo.BizGroupUnitVO;
import com.belrazo.binder.ui.vo.BizGroupUnitVO$$Parcelable;
import com.belrazo.binder.ui.vo.ChecklistTemplateVO;
import com.belrazo.binder.ui.vo.ChecklistTemplateVO$$Parcelable;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.EntityVO$$Parcelable;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.GoogleContact$$Parcelable;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.LocalContact$$Parcelable;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.vo.RepeatEntity$$Parcelable;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.vo.TeamMemberVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserContactVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.binder.ui.vo.UserTeamVO$$Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a registry from each value class to the factory that wraps an instance in its generated
 * $$Parcelable type.
 */
public class Parceler$$Parcels implements Repository<Parcels.ParcelableFactory> {

    /**
     * Keys are exact Class objects, so a subclass of a listed type finds no entry here.
     */
    private final Map<Class, Parcels.ParcelableFactory> a;

    /**
     * HashMap ignores insertion order. Each class must be put only once, because a second put for
     * the same key silently replaces the earlier factory.
     */
    public Parceler$$Parcels() {
        // One factory per parcelable value type
        a = new HashMap<Class, Parcels.ParcelableFactory>();
        // Nothing checks that a key matches its factory's type parameter. Each pairing, such as q
        // with RepeatEntity, must be kept correct by hand.
        a.put(RepeatEntity.class, new q());
        a.put(BinderObjectVO.class, new g());
        a.put(UserContactVO.class, new u());
        a.put(BizGroupUnitVO.class, new l());
        a.put(BinderFolderVO.class, new e());
        a.put(UserCategoryVO.class, new t());
        a.put(TeamMemberVO.class, new r());
        a.put(BinderFlowVO.class, new d_2());
        a.put(BizGroupMemberVO.class, new k());
        a.put(BinderTransactionVO.class, new j());
        a.put(BinderPageVO.class, new h());
        a.put(BinderTodoVO.class, new i());
        a.put(UserObjectVO.class, new v());
        a.put(ChecklistTemplateVO.class, new m());
        a.put(EntityVO.class, new n());
        a.put(UserTeamVO.class, new w());
        a.put(UserBinderVO.class, new s());
        a.put(GoogleContact.class, new o());
        a.put(BinderMemberVO.class, new f());
        a.put(BinderFeedVO.class, new b_2());
        a.put(LocalContact.class, new p());
        a.put(BinderFileVO.class, new c_2());
    }

    /**
     * This returns the field itself, not a copy. Entries a caller adds or removes change what
     * every later lookup sees.
     */
    public Map<Class, Parcels.ParcelableFactory> get() {
        return a;
    }

    /**
     * The factories hold no fields, so a single shared instance per type serves every conversion.
     */
    private static final class w implements Parcels.ParcelableFactory<UserTeamVO> {
        @Override
        public UserTeamVO$$Parcelable buildParcelable(UserTeamVO input) {
            // Each call returns a new wrapper, and the factory keeps no reference to it
            // afterwards.
            return new UserTeamVO$$Parcelable(input);
        }
    }

    private static final class v implements Parcels.ParcelableFactory<UserObjectVO> {
        @Override
        public UserObjectVO$$Parcelable buildParcelable(UserObjectVO input) {
            return new UserObjectVO$$Parcelable(input);
        }
    }

    private static final class u implements Parcels.ParcelableFactory<UserContactVO> {
        @Override
        public UserContactVO$$Parcelable buildParcelable(UserContactVO input) {
            return new UserContactVO$$Parcelable(input);
        }
    }

    private static final class t implements Parcels.ParcelableFactory<UserCategoryVO> {
        @Override
        public UserCategoryVO$$Parcelable buildParcelable(UserCategoryVO input) {
            return new UserCategoryVO$$Parcelable(input);
        }
    }

    private static final class s implements Parcels.ParcelableFactory<UserBinderVO> {
        @Override
        public UserBinderVO$$Parcelable buildParcelable(UserBinderVO input) {
            return new UserBinderVO$$Parcelable(input);
        }
    }

    private static final class r implements Parcels.ParcelableFactory<TeamMemberVO> {
        @Override
        public TeamMemberVO$$Parcelable buildParcelable(TeamMemberVO input) {
            return new TeamMemberVO$$Parcelable(input);
        }
    }

    private static final class q implements Parcels.ParcelableFactory<RepeatEntity> {
        @Override
        public RepeatEntity$$Parcelable buildParcelable(RepeatEntity input) {
            return new RepeatEntity$$Parcelable(input);
        }
    }

    private static final class p implements Parcels.ParcelableFactory<LocalContact> {
        @Override
        public LocalContact$$Parcelable buildParcelable(LocalContact input) {
            return new LocalContact$$Parcelable(input);
        }
    }

    private static final class o implements Parcels.ParcelableFactory<GoogleContact> {
        @Override
        public GoogleContact$$Parcelable buildParcelable(GoogleContact input) {
            return new GoogleContact$$Parcelable(input);
        }
    }

    private static final class n implements Parcels.ParcelableFactory<EntityVO> {
        @Override
        public EntityVO$$Parcelable buildParcelable(EntityVO input) {
            return new EntityVO$$Parcelable(input);
        }
    }

    private static final class m implements Parcels.ParcelableFactory<ChecklistTemplateVO> {
        @Override
        public ChecklistTemplateVO$$Parcelable buildParcelable(ChecklistTemplateVO input) {
            return new ChecklistTemplateVO$$Parcelable(input);
        }
    }

    private static final class l implements Parcels.ParcelableFactory<BizGroupUnitVO> {
        @Override
        public BizGroupUnitVO$$Parcelable buildParcelable(BizGroupUnitVO input) {
            return new BizGroupUnitVO$$Parcelable(input);
        }
    }

    private static final class k implements Parcels.ParcelableFactory<BizGroupMemberVO> {
        @Override
        public BizGroupMemberVO$$Parcelable buildParcelable(BizGroupMemberVO input) {
            return new BizGroupMemberVO$$Parcelable(input);
        }
    }

    private static final class j implements Parcels.ParcelableFactory<BinderTransactionVO> {
        @Override
        public BinderTransactionVO$$Parcelable buildParcelable(BinderTransactionVO input) {
            return new BinderTransactionVO$$Parcelable(input);
        }
    }

    private static final class i implements Parcels.ParcelableFactory<BinderTodoVO> {
        @Override
        public BinderTodoVO$$Parcelable buildParcelable(BinderTodoVO input) {
            return new BinderTodoVO$$Parcelable(input);
        }
    }

    private static final class h implements Parcels.ParcelableFactory<BinderPageVO> {
        @Override
        public BinderPageVO$$Parcelable buildParcelable(BinderPageVO input) {
            return new BinderPageVO$$Parcelable(input);
        }
    }

    private static final class g implements Parcels.ParcelableFactory<BinderObjectVO> {
        @Override
        public BinderObjectVO$$Parcelable buildParcelable(BinderObjectVO input) {
            return new BinderObjectVO$$Parcelable(input);
        }
    }

    private static final class f implements Parcels.ParcelableFactory<BinderMemberVO> {
        @Override
        public BinderMemberVO$$Parcelable buildParcelable(BinderMemberVO input) {
            return new BinderMemberVO$$Parcelable(input);
        }
    }

    private static final class e implements Parcels.ParcelableFactory<BinderFolderVO> {
        @Override
        public BinderFolderVO$$Parcelable buildParcelable(BinderFolderVO input) {
            return new BinderFolderVO$$Parcelable(input);
        }
    }

    private static final class d_2 implements Parcels.ParcelableFactory<BinderFlowVO> {
        @Override
        public BinderFlowVO$$Parcelable buildParcelable(BinderFlowVO input) {
            return new BinderFlowVO$$Parcelable(input);
        }
    }

    private static final class c_2 implements Parcels.ParcelableFactory<BinderFileVO> {
        @Override
        public BinderFileVO$$Parcelable buildParcelable(BinderFileVO input) {
            return new BinderFileVO$$Parcelable(input);
        }
    }

    private static final class b_2 implements Parcels.ParcelableFactory<BinderFeedVO> {
        @Override
        public BinderFeedVO$$Parcelable buildParcelable(BinderFeedVO input) {
            return new BinderFeedVO$$Parcelable(input);
        }
    }

}
