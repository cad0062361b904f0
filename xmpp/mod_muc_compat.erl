%% The project's own ejabberd module (compiled by server.sh with the packaged erlc), for where
%% ejabberd 23.01's rooms differ from what the app speaks:
%% - the room configuration form names three fields under their older muc#roomconfig_ names,
%%   which the app answers (ejabberd calls them allow_visitor_status, allow_visitor_nickchange and
%%   allow_voice_requests, and reads the older names on submit);
%% - disco#items of a room with the node http://jabber.org/protocol/muc#rooms (how the app lists
%%   a room's occupants) is answered as disco#items without node: the occupants.
-module(mod_muc_compat).
-include("xmpp.hrl").
-export([start/2, stop/1, depends/2, mod_options/1, reload/3, get_room_config/4, filter_packet/1]).

start(Host, _Opts) ->
    ejabberd_hooks:add(filter_packet, ?MODULE, filter_packet, 50),
    ejabberd_hooks:add(get_room_config, Host, ?MODULE, get_room_config, 90).

stop(Host) ->
    ejabberd_hooks:delete(filter_packet, ?MODULE, filter_packet, 50),
    ejabberd_hooks:delete(get_room_config, Host, ?MODULE, get_room_config, 90).

reload(_Host, _NewOpts, _OldOpts) -> ok.
depends(_Host, _Opts) -> [{mod_muc, hard}].
mod_options(_Host) -> [].

get_room_config(Fields, _State, _From, _Lang) ->
    [legacy(F) || F <- Fields].

legacy({allow_visitor_status, V}) -> field(<<"allowvisitorstatus">>, V);
legacy({allow_visitor_nickchange, V}) -> field(<<"allowvisitornickchange">>, V);
legacy({allow_voice_requests, V}) -> field(<<"allowvoicerequests">>, V);
legacy(F) -> F.

field(Name, V) ->
    #xdata_field{var = <<"muc#roomconfig_", Name/binary>>, type = boolean,
                 values = [case V of true -> <<"1">>; false -> <<"0">> end]}.

filter_packet(#iq{type = get, to = #jid{luser = U, lserver = <<"conference.", _/binary>>, lresource = <<>>}} = IQ)
  when U /= <<>> ->
    case xmpp:get_subtag(IQ, #disco_items{}) of
        #disco_items{node = <<"http://jabber.org/protocol/muc#rooms">>} = Q ->
            xmpp:set_els(IQ, [Q#disco_items{node = <<>>}]);
        _ -> IQ
    end;
filter_packet(Packet) -> Packet.
